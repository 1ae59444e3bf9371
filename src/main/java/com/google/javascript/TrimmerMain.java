/*
 * Recursively walks a folder and, for every file whose name ends in with.js, copies its lines into
 * with_trim.js in the same folder, split into blocks. A block starts at each line beginning with
 * "// source[" and is written followed by a blank line. Input is read as UTF-8 and output written
 * as UTF-8.
 */
package com.google.javascript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class TrimmerMain
{

	static public String wFile;
	static public	OutputStream os;
	static public	String origin = "/Users/example_user/Desktop/trace_inter/";
	static public	String fn = "with";
	
	
	public static void main( String[] args)
	{
		String folderName = null;
		if( args.length == 0) folderName = origin;
		else folderName = args[0];
		
		File			directory = new File( folderName);
		String[]	filename = directory.list();
		

		for( int f=0; f<filename.length; f++)
		{
			String source = folderName + "/" + filename[f];
			File file = new File( source);
			
			if( file.isDirectory())
			{
				main(new String[]{source});
			}
			else
			{
				BufferedReader sourceReader = null;
				// The output name ends in _trim.js, so this check does not pick it up again.
				if( source.endsWith(fn+".js"))
				{
					try{

						System.out.println("Checking " + source +" file...");
						wFile = folderName + "/" + fn + "_trim" + ".js";
						os = new FileOutputStream(new File(wFile));

						sourceReader = new BufferedReader( new InputStreamReader(new FileInputStream(source),"UTF-8"));
					}catch( Exception e){
						e.printStackTrace();
						System.out.println( "File "+ source + " has error");
						continue;
					}

					String bufferString = "";
					
					try{
						// bufferString holds the current block. A "// source[" line flushes it and
						// starts the next block, and the last block is flushed after the loop. The
						// first flush writes an empty block, which gives a leading blank line.
						while( sourceReader.ready())
						{
							String buf = sourceReader.readLine();
							
							if( buf.startsWith("// source["))
							{
								writeln(bufferString);
								bufferString = buf + "\r\n";
							}else{
								// Stored lines already end in CR LF, so the extra one from writeln
								// leaves a blank line after each block.
								bufferString += buf + "\r\n";
							}
						}
						writeln(bufferString);
					}catch( Exception e){ 
						e.printStackTrace();
						System.out.println("Error during Trimming...");
					}
					try{ os.close(); sourceReader.close(); }catch( Exception e){}
				
					
				}
			}
		}

	}
	

	
	public static void write(String str) throws Exception {
		os.write(str.getBytes("UTF-8"));
	}

	/**
	 * Ends each line with CR LF, encoded as UTF-8 like the text.
	 */
	public static void writeln(String str) throws Exception {
		write(str);
		os.write("\r\n".getBytes("UTF-8"));
	}

	public static void writeln() throws Exception {
		os.write("\r\n".getBytes("UTF-8"));
	}

	public static void write(double d) throws Exception {
		os.write(String.valueOf(d).getBytes("UTF-8"));
	}
}
