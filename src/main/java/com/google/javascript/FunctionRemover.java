/*
 * Recursively walks a folder and rewrites every file whose name ends in .js in place, replacing
 * each %Def with Def. main recurses into subfolders and calls replaceFile on each such file.
 * replaceFile reads the whole file, applies replace to it and writes the result back over it.
 */
package com.google.javascript;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Reader;

public class FunctionRemover {

	static public String wFile;
	static public OutputStream os;
	static public void write(String str) throws Exception
	{
		os.write(str.getBytes());
	}
	
	static public void main( String[] args)
	{
		String folderName = null;
		if( args.length == 0)
		{
			folderName = "/Users/sample_dev/JavaScriptWith/JavaScriptEngines/v8/test";
		}else
			folderName = args[0];
		
		File directory = new File( folderName);
		String[] filename = directory.list();
		
		Reader sourceReader = null;
		for( int i=0; i<filename.length; i++)
		{
			try{
				// currentFile is set again at the start of each iteration, so after a recursive
				// call returns, the error message still names this loop's file.
				currentFile = folderName + "/" + filename[i];
				File file = new File( currentFile);
				
				if( file.isDirectory())
				{
					main( new String[]{ currentFile});
				}else
				{
					// The reader is opened before the extension check, so an unreadable file of
					// any type is reported by the catch below.
					sourceReader = new FileReader(currentFile);

					if( !currentFile.endsWith(".js"))
					{
						sourceReader.close();
						continue;
					}

					sourceReader.close();
					replaceFile(file, "%Def", "Def");
				}
			}catch( Exception e)
			{
				e.printStackTrace();
				System.out.println( "File "+currentFile + " has error");
			}
		}
	}
	
	static public String currentFile;
	
	public static void replaceFile(File srcFile, String _old,
	        String _new) {
			FileReader freader = null;
			FileWriter fwriter = null;
	 
			StringBuffer sb = new StringBuffer();
	 
			try {
	 
				// A missing file ends the whole process, not just the handling of this file.
				if (!srcFile.exists()) {
					System.out.println("file not found : "
					        + srcFile.getCanonicalPath());
					System.exit(-1);
				}
	 
				freader = new FileReader(srcFile);
				char[] buffer = new char[512];
				int num = 0;
				// Reads in chunks of 512 characters until read returns -1 at end of file.
				while ((num = freader.read(buffer)) > 0) {
					sb.append(buffer, 0, num);
				}
	 
				try {
					freader.close();
				} catch (Exception e) {
				}
	 
				String replaced = replace(sb.toString(), _old, _new);
	 
				// FileWriter empties the file when it opens, which happens only after the whole
				// text is in memory.
				fwriter = new FileWriter(srcFile);
				fwriter.write(replaced);
			} catch (Exception e) {
				e.printStackTrace();
			}finally 
			{
				// freader is closed here for a second time, and fwriter is null if an earlier step
				// failed. Both closes have their exceptions caught.
				try {
					freader.close();
				} catch (Exception e) {
				}
				
				try {
					fwriter.close();
				} catch (Exception e) {
				}
				
			}
	}
	 
	public static String replace(String origin, String _old,
	        String _new) {
	    // replaceAll treats _old as a regular expression. %Def has no special characters, so it
	    // matches literally.
	    return origin.replaceAll(_old, _new);
	}


}
