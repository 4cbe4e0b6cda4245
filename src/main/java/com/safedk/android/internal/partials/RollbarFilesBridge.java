/*
 * Gates the Rollbar SDK's file operations on FilesBridge.isFilesEnabled for "com.rollbar.android",
 * logging each call first. Directory queries and deletes fall back to false or an empty array when
 * refused. Creating the writer or stream, writing and reading all throw IOException or
 * FileNotFoundException instead. Each method checks on its own, so an already open FileWriter or
 * FileInputStream stops working as soon as a later check refuses.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class RollbarFilesBridge {

	public static boolean fileDelete( File targetInstance )
	{

		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileDelete(Ljava/io/File;)Z" );
		// Refused: false, which cannot be told apart from a failed delete.
		return FilesBridge.isFilesEnabled( "com.rollbar.android" ) ? targetInstance.delete() : false;
	}

	
	public static File[] fileListFiles( File targetInstance )
	{
		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;" );
		// Refused: an empty array. When access is allowed, File.listFiles may itself return null,
		// so callers need both checks.
		return FilesBridge.isFilesEnabled( "com.rollbar.android" ) ? targetInstance.listFiles() : new File[ 0 ];
	}

	
	public static boolean fileMkdirs( File targetInstance )
	{
		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileMkdirs(Ljava/io/File;)Z" );
		return FilesBridge.isFilesEnabled( "com.rollbar.android" ) ? targetInstance.mkdirs() : false;
	}

	
	public static FileWriter fileWriterCtor( File file ) throws java.io.IOException
	{
		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileWriterCtor(Ljava/io/File;)Ljava/io/FileWriter;" );
		if ( !FilesBridge.isFilesEnabled( "com.rollbar.android" ) )
		{
			throw new IOException();
		}
		// new FileWriter(file) truncates an existing file. A refusal throws before that point, so
		// the file is left untouched.
		return new FileWriter( file );
	}

	
	public static void fileWriterWrite( FileWriter targetInstance, String buffer ) throws java.io.IOException
	{
		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileWriterWrite(Ljava/io/FileWriter;Ljava/lang/String;)V" );
		if ( !FilesBridge.isFilesEnabled( "com.rollbar.android" ) )
		{
			throw new IOException();
		}
		targetInstance.write( buffer );

	}

	
	public static FileInputStream fileInputStreamCtor( File file ) throws java.io.FileNotFoundException
	{
		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;" );
		if ( !FilesBridge.isFilesEnabled( "com.rollbar.android" ) )
		{
			throw new FileNotFoundException();
		}
		return new FileInputStream( file );
	}

	
	public static int fileInputStreamRead( FileInputStream targetInstance, byte[] buffer ) throws java.io.IOException
	{
		Logger.d( "RollbarFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RollbarFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[B)I" );
		if ( !FilesBridge.isFilesEnabled( "com.rollbar.android" ) )
		{
			throw new IOException();
		}
		// Returns the byte count from FileInputStream.read, or -1 at end of file. A refusal throws
		// instead, so a caller's read loop ends with an exception rather than -1.
		return targetInstance.read( buffer );
	}
}
