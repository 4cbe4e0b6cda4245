/*
 * Wraps the java.io file calls made by the MediaBrix SDK so that each one is logged first and then
 * allowed or refused by FilesBridge.isFilesEnabled for the package key "com.mediabrix.android".
 * When access is allowed, the call goes straight to File, FileInputStream or FileOutputStream.
 * When it is refused, query methods return a neutral value and stream or create methods throw. The
 * check is made again on every call and no state is kept between calls, so the answer at the
 * moment of each call decides.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MediaBrixFilesBridge {

	/**
	 * A refusal throws a bare IOException, the same checked type createNewFile itself throws, so
	 * callers need no new handling.
	 */
	public static boolean fileCreateNewFile( File targetInstance ) throws java.io.IOException
	{

		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z" );
		if ( !FilesBridge.isFilesEnabled( "com.mediabrix.android" ) )
		{
			throw new java.io.IOException();
		}

		return targetInstance.createNewFile();
	}


	public static boolean fileDelete( File targetInstance )
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileDelete(Ljava/io/File;)Z" );
		// A refused delete returns false, which callers cannot tell apart from a delete that
		// failed.
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.delete() : false;
	}

	public static boolean fileExists( File targetInstance )
	{

		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileExists(Ljava/io/File;)Z" );
		// Refused: false, so the file looks absent even if it exists.
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.exists() : false;
	}

	public static String fileGetName( File targetInstance )
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;" );
		// Refused: an empty name is returned instead of null, so callers that dereference the
		// result do not fail.
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.getName() : new String();
	}

	public static long fileLength( File targetInstance )
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileLength(Ljava/io/File;)J" );
		// Refused: 0, the same value File.length gives for an empty or missing file.
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.length() : 0;
	}

	public static File[] fileListFiles( File targetInstance )
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;" );
		// Refused: an empty array. When access is allowed, File.listFiles can still return null
		// for a non-directory or on an I/O error, so callers must handle both results.
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.listFiles() : new File[ 0 ];
	}

	public static boolean fileMkdirs( File targetInstance )
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileMkdirs(Ljava/io/File;)Z" );
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.mkdirs() : false;
	}

	public static boolean fileRenameTo( File targetInstance, File newPath )
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z" );
		// Refused: false, so nothing is moved and the caller sees an ordinary rename failure.
		return FilesBridge.isFilesEnabled( "com.mediabrix.android" ) ? targetInstance.renameTo( newPath ) : false;
	}


	public static FileOutputStream fileOutputStreamCtor( File file ) throws FileNotFoundException
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;" );
		if ( !FilesBridge.isFilesEnabled( "com.mediabrix.android" ) )
		{
			// FileNotFoundException matches what the FileOutputStream constructor declares, so a
			// refusal looks like a file that could not be opened.
			throw new java.io.FileNotFoundException();
		}
		return new FileOutputStream( file );
	}

	public static void fileOutputStreamWrite( FileOutputStream targetInstance, byte[] buffer, int byteOffset, int byteCount ) throws java.io.IOException
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V" );
		// Checked again on each write, so a stream opened while access was allowed still fails
		// here once access is refused.
		if ( !FilesBridge.isFilesEnabled( "com.mediabrix.android" ) )
		{
			throw new java.io.IOException();
		}
		targetInstance.write( buffer, byteOffset, byteCount );

	}

	public static FileInputStream fileInputStreamCtor( File file ) throws FileNotFoundException
	{
		Logger.d( "MediaBrixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/MediaBrixFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;" );
		if ( !FilesBridge.isFilesEnabled( "com.mediabrix.android" ) )
		{
			throw new java.io.FileNotFoundException();
		}
		return new FileInputStream( file );
	}

}
