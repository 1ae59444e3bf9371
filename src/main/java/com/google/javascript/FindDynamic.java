/*
 * Walks a folder tree of trace output and, for each *_with.js file, lists the with-statement
 * sources that were recorded at run time but have no identical text in the paired
 * *_staticSource.js file. Both files are parsed into records. Each record starts at a "With
 * index[N]" line and runs to the next record, the summary marker or the end of the file. Unmatched
 * records are written, with their execution count, URL and referrer, to resultOfWith.js_dynamic.js
 * in the same folder, and one CSV row per file goes to a shared summary stream. Only the top-level
 * call, made with no arguments, opens that stream and writes the totals; recursive calls reuse it.
 */
package com.google.javascript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * find with sources which are executed but never analyzed statically
 */

public class FindDynamic
{

	/**
	 * Path of the per-folder result file that os writes to. It is set again for each matching
	 * input file.
	 */
	static public String wFile;
	static public	OutputStream os;
	/**
	 * Default root scanned when no argument is given. It is also stripped from folder paths to
	 * form the site column of the summary.
	 */
	static public	String origin = "/Users/example_user/Desktop/trace_inter/";
	/**
	 * Suffixes that pair an input file with its static counterpart, e.g. a_with.js with
	 * a_staticSource.js.
	 */
	static public	String with = "with";
	static public	String staticSource = "staticSource";
	
	/**
	 * Opened only by the call made without arguments, so recursive calls depend on it already
	 * being open.
	 */
	static public OutputStream summaryos;

	/**
	 * Totals across all folders: sites with at least one unmatched record, the number of unmatched
	 * records, and their summed execution counts.
	 */
	static public int dynamic_websites = 0;
	static public int dynamic_with_counts = 0;
	static public int dynamic_withs_executed = 0;
	
	public static void main( String[] args)
	{
		String folderName = null;
		if( args.length == 0) 
		{
			folderName = origin;
			try{
				summaryos = new FileOutputStream(new File(origin+ "/summary_dynamic.csv"));

				summaryos.write("rank,site name,with occur,executed\n".getBytes());
			}catch( Exception e)
			{
				System.out.println("Error to wrtie summary.");
				return;
			}
			
		}
		else folderName = args[0];
		
		File			directory = new File( folderName);
		String[]	filename = directory.list();
		

		for( int f=0; f<filename.length; f++)
		{
			String extraInformation = "";
			
			String source = folderName + "/" + filename[f];
			File file = new File( source);
			
			if( file.isDirectory())
			{
				// Folders named optimized are not searched. Every other folder gets a recursive
				// call with its path as the argument, so summaryos stays open across calls.
				if( !filename[f].equals("optimized"))
					main(new String[]{source});
			}
			else
			{
				BufferedReader sourceReader = null;
				if( source.endsWith("_"+with+".js"))
				{
					try{

						System.out.println("Checking " + source +" file...");
						wFile = folderName + "/resultOfWith.js" + "_dynamic.js";
						os = new FileOutputStream(new File(wFile));

						sourceReader = new BufferedReader(
						    new FileReader(source));
					}catch( Exception e){
						e.printStackTrace();
						System.out.println( "File "+ source + " has error");
					}

					// Per-file maps keyed by the number inside With index[...]: source text, URL,
					// referrer and execution count.
					HashMap<Integer, String> idToSource = new HashMap<Integer, String>();
					HashMap<Integer, String> idToURL = new HashMap<Integer, String>();
					HashMap<Integer, String> idToRefer = new HashMap<Integer, String>();
					HashMap<Integer, Integer> idToCount = new HashMap<Integer, Integer>();
					
					
					String line=""; 
					int withIndex = -1;
					String sourceCode = null;
					records:do
					{
						try
						{
							// line starts as an empty string, so the first pass never breaks here.
							// Later passes stop once a record has ended at the summary marker.
							if( line != null && line.contains("**** Summary ****")) break records;

							// Skips ahead to the next record header. If the file ends first,
							// readLine returns null, contains throws, and the outer catch ends
							// parsing.
							while( !line.contains("With index["))
							{
								line = sourceReader.readLine();
							}

							if( line.contains("With index"))
							{
								try
								{
									// For "With index[12]" the text between the first [ and the
									// first ] is 12.
									withIndex = Integer.parseInt(line.substring(line.indexOf("[")+1, line.indexOf("]")));

									// Every record starts with count 0, so the lookup in the
									// output loop finds a value even when the summary has no line
									// for it.
									idToCount.put(withIndex, 0);
									
									/** URL & Refer */
									{
										line = sourceReader.readLine();
										// On a line such as "URL : a Refer : b", the offsets skip
										// the 5 characters of "URL :" and the 7 of "Refer :",
										// which gives a and b after trimming.
										String urlNRefer = line.substring(line.indexOf("URL :")+5, line.indexOf("Refer :")).trim();
										idToURL.put(withIndex, urlNRefer);
										
										urlNRefer = line.substring(line.indexOf("Refer :")+7).trim();
										idToRefer.put(withIndex, urlNRefer);
										
										// The line after the URL and Refer line is discarded.
										sourceReader.readLine();
									}
									
									sourceCode = "";
								}catch( Exception e)
								{
									e.printStackTrace();
									System.out.println( "URL & Refer does not exist... WHY? It should not come.");
									break records;
								}
								do
								{
									try{
										// comment lines are skipped
										do
										{
											line = sourceReader.readLine();
										}while( line.trim().startsWith("//"));
									}catch( Exception e){
										try {
											sourceReader.close();
										} catch (Exception ee) {
											//pass
										}
									}
									// The line that ends a record stays in line, so the outer loop
									// treats it as the next header or as the summary marker
									// without reading again.
									if(line == null || line.contains("With index[") || line.contains("**** Summary ****"))
									{
										

										idToSource.put(withIndex, sourceCode);
										
										break;
									}else if( line.length() > 0) sourceCode += line + "\n";
								}while( true);
							}

						}catch( Exception e){
							System.out.println( "Not complete file");
							break records;
						}
					}while(true);


					// The summary is read only when parsing stopped at its marker.
					if( line != null && line.contains("**** Summary ****"))
						try
					{
						while( true)
						{
							line = sourceReader.readLine();
							// Lines before the WithExecuted Count header are kept as they are and
							// copied into the output summary.
							if( line.contains("WithExecuted Count"))
							{
								while( true)
								{
									line = sourceReader.readLine();
									if( line.contains("**** No javascript or connection error sites are ... ****")) break;
									
									// Each count line gives the index between brackets and the
									// count after the first colon, e.g. "[3] x : 5" sets index 3
									// to 5. A null or malformed line throws, and the exception is
									// ignored.
									withIndex = Integer.parseInt(line.substring(line.indexOf("[")+1, line.indexOf("]")));
									int count = Integer.parseInt(line.substring(line.indexOf(":") + 1).trim());
									
									idToCount.put( withIndex, count);
								}

								break;
							}else{
								extraInformation += line + "\n";
							}
						}
					}catch( Exception e){
						//pass
					}
					try{ sourceReader.close(); }catch( Exception e){}
					

					try{
						source = folderName + "/" + filename[f];
						// Switches to the paired static file by swapping the suffix, e.g.
						// site_with.js becomes site_staticSource.js.
						source = source.replace(with+".js", staticSource+".js");
						sourceReader = new BufferedReader(
							    new FileReader(source));

					}catch( Exception e){
						e.printStackTrace();
						System.out.println( "File "+ source + " has error");
					}

					// sourceSet maps each static source text to its index. If the same text
					// appears twice, the later index is kept.
					HashMap<String, Integer> sourceSet = new HashMap<String, Integer>();
					HashMap<String, Integer> locSet = new HashMap<String, Integer>();
					line = "";
					records:do
					{
						try
						{
							if( line != null && line.contains("**** Summary ****")) break records;
							while( !line.contains("With index["))
							{
								line = sourceReader.readLine();
							}

							if( line.contains("With index"))
							{
								try
								{
									withIndex = Integer.parseInt(line.substring(line.indexOf("[")+1, line.indexOf("]")));
									

									// The URL line and the line after it are read past without
									// being stored.
									line = sourceReader.readLine();
									sourceReader.readLine();
									
									sourceCode = "";
								}catch( Exception e)
								{
									e.printStackTrace();
									System.out.println( "URL & Refer does not exist... WHY? It should not come.");
									break records;
								}

								do
								{
									try{
										// comment lines are skipped
										do
										{
											line = sourceReader.readLine();
										}while( line.trim().startsWith("//"));
									}catch( Exception e){
										try {
											sourceReader.close();
										} catch (Exception ee) {
											//pass
										}
									}
									// Unlike the first parse, any line containing With index ends
									// a record here, whether or not a bracket follows.
									if(line == null || line.contains("With index") || line.contains("**** Summary ****"))
									{
										sourceSet.put( sourceCode, withIndex);
										break;
									}else if( line.length() > 0) sourceCode += line + "\n";
								}while( true);
							}
						}catch( Exception e){
							System.out.println( "Not complete file");
							break records;
						}
					}while(true);
					try{ sourceReader.close(); }catch( Exception e){}

					// Iteration follows HashMap key order, so records are not guaranteed to come
					// out in index order.
					Set<Integer> keys = idToSource.keySet();
					Iterator<Integer> it = keys.iterator();

					int newId = 0;
					int totalExecuted = 0;
					int usedId = 0;
					
					boolean webSites = false;
					while( it.hasNext())
					{
						withIndex = it.next();
						sourceCode = idToSource.get(withIndex);

						// Matching uses whole-text equality, so a difference of a single character
						// reports the record as dynamic.
						if( sourceSet.containsKey(sourceCode))
						{
							/** this is dynamically used...*/
							usedId++;
							
							try{
								// A write failure for a matched record only skips that record,
								// while one for an unmatched record ends the process.
								writeln("executed index ["+withIndex + "] is same with static index ["+ sourceSet.get(sourceCode)+"]");
								writeln();
							}catch( Exception e ){ continue;}
						}else
						{
							try{
								// The flag makes each file add at most one to dynamic_websites, on
								// its first unmatched record.
								if( !webSites)
								{
									webSites = true;
									dynamic_websites++;
								}
								dynamic_with_counts++;
								newId++;
								
								write("With index["+withIndex+"] : ");
								
								{
									int executed = idToCount.get(withIndex);
									totalExecuted += executed;
									write( " : Executed : " + executed);
								}
								
								writeln();
								{
									writeln("URL : " + idToURL.get(withIndex)+ " Refer : " + idToRefer.get(withIndex));									
								}

								writeln(sourceCode);
							}catch( Exception e){
								e.printStackTrace();
								System.out.println( "Writing error!");
								System.exit(0);
							}
						} 
					}

					try{
						writeln("**** Summary ****");
						if( extraInformation != null)
							writeln(extraInformation);

						// newId counts unmatched records and usedId counts matched ones.
						// totalExecuted sums the counts of unmatched records only.
						writeln(newId + " sources... Total "+ totalExecuted + " times dynamically executed...");
						writeln(usedId + " sources were in static");
						os.close();

						// The CSV row holds the site, the number of unmatched records and their
						// total executions. The site is the folder path with the origin prefix
						// removed.
						String summary = folderName.replace(origin + "/", "") + "," + newId+ "," + totalExecuted + "\n";
						summaryos.write(summary.getBytes());
						
						dynamic_withs_executed += totalExecuted;
					}catch( Exception e)
					{

					}
				}
			}
		}

		try
		{
			// Only the top-level call writes the totals row and closes the summary, after every
			// recursive call has returned.
			if( args.length == 0)
			{

				String summary = "dynamic:," + dynamic_websites + ",websites,"+ dynamic_with_counts + ",with counts,"+ dynamic_withs_executed + ",times executed\n";
				summaryos.write(summary.getBytes());
				summaryos.close();
			}
		}catch( Exception e)
		{

		}
	}
	
	

	public static void write(String str) throws Exception {
		os.write(str.getBytes());
	}

	/**
	 * Lines end with CR LF, and text is encoded in the platform default charset.
	 */
	public static void writeln(String str) throws Exception {
		write(str);
		os.write("\r\n".getBytes());

	}

	public static void writeln() throws Exception {
		os.write("\r\n".getBytes());
	}

	public static void write(double d) throws Exception {
		os.write(String.valueOf(d).getBytes());
	}
}
