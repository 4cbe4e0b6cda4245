#!/bin/sh
# Creates target/standin-keystore.p12 (self-signed, SAN = every host name of stubs/standin/server/hosts,
# password changeit) for GameServerStandIn, unless it exists. The same file serves as the trust store
# of the JVM that talks to the stand-in (-Djavax.net.ssl.trustStore=target/standin-keystore.p12).
set -e
cd "$(dirname "$0")/../../.."
ks=target/standin-keystore.p12
[ -f "$ks" ] && exit 0
mkdir -p target
san=$(grep -v '^#' stubs/standin/server/hosts | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" \
  -ext "san=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit
