/*
 * SQLDelight database interface exposing four query groups for aggregated ad unit, game and
 * impression data and impression-level data. The companion's invoke builds an instance from a
 * driver through MainAppDatabaseImplKt.newInstance, and schema is fetched the same way.
 */
package `in`.mellavo.admon

import D.d_2
import D.f_2

import Pb.l_2

import Q5.Q0_2
import Q5.S_2
import Q5.r0_2
import Q5.s_2

import app.cash.sqldelight.h_2

import `in`.mellavo.admon.admon.MainAppDatabaseImplKt

public interface MainAppDatabase : h_2 {
  public val aggregatedAdUnitDataQueries: s_2

  public val aggregatedGameDataQueries: S_2

  public val aggregatedImpressionDataQueries: r0_2

  public val impressionLevelDataQueries: Q0_2

  public override fun transaction(noEnclosing: Boolean, body: l_2)

  public override fun <R : Any> transactionWithResult(noEnclosing: Boolean, bodyWithReturnValue: l_2): R

  public companion object {
    public fun invoke(driver: d_2): MainAppDatabase =
        MainAppDatabaseImplKt.newInstance(MainAppDatabase::class, driver)

    public val schema: f_2
      get() = MainAppDatabaseImplKt.getSchema(MainAppDatabase::class)
  }
}
