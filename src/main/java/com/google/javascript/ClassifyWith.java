/*
 * Walks a directory tree of per-site trace files, pairs each site's executed with-statement dump
 * with its static dump, and sorts the with statements into categories by matching patterns in
 * their text. main parses both dumps of a site into maps keyed by the with statement's source
 * text. Executed sources with no identical static source count as dynamic. doCheckSite writes
 * per-site category files and one summary CSV row, while counts also build up in static maps
 * across every site and recursive call. doCheck then writes cross-site category files and totals,
 * all through the shared os stream that callers swap to a target and restore.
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
 * All state is static, so a run shares its maps, counters and streams across every site and every
 * recursive call of main.
 */
public class ClassifyWith {

	public static String wFile;
	/**
	 * Current destination of write and writeln; each writer saves it, points it at its own stream,
	 * and restores it afterwards, so a caller's destination survives.
	 */
	public static OutputStream os;
	/**
	 * Summary CSV, opened only when main starts without arguments; recursive calls pass a path and
	 * reuse this same stream.
	 */
	public static OutputStream summaryos;
	/**
	 * Sum of the Executed values of every with entry read from executed dumps, across all sites.
	 */
	public static int totals =0;
	/**
	 * File-name suffixes pairing a site's dumps: a file ending in "with.js" is read as the
	 * executed dump and the same name ending in "staticSource.js" as its static dump.
	 */
	public static String staticSourceName = "staticSource";
	public static String withName = "with";
	public static String dynamicName = "dynamic";
	/**
	 * Cross-site maps keyed by a with statement's text (header plus its non-blank, non-comment
	 * body lines), each value a summed occurrence count; the _Exec maps sum Executed values for
	 * the same keys. Static _Exec entries are only ever set to 0.
	 */
	public static HashMap<String,Integer> setOfDynamicCodes;
	public static HashMap<String,Integer> setOfStaticCodes;
	public static HashMap<String,Integer> setOfExecutedCodes;
	public static HashMap<String,Integer> setOfDynamicCodes_Exec;
	public static HashMap<String,Integer> setOfStaticCodes_Exec;
	public static HashMap<String,Integer> setOfExecutedCodes_Exec;
	public static String folderName;
	public static String origin= "/Users/jdoe/Desktop/mydata/conference/dls13/empiricaldata/optimized_inter/";
	/**
	 * Header counts: with entries parsed in static dumps, in executed dumps, and executed entries
	 * whose text has no static match.
	 */
	public static int staticSource, executedSource, dynamicSource, notUniqueDynamicSource;
	/**
	 * Opened lazily by doCheck and kept open, so every later doCheck call appends to the same
	 * not-classified and summary files.
	 */
	public static OutputStream f_notClassified, f_summary;
	public static int totalNotClassified;


	/**
	 * Categories returned by classify; each gets its own output file in doCheckSite and doCheck.
	 */
	static enum SourceType {
		EMPTYSTRING,
		DOM,
		THIS,
		GLOBAL,
		TEMPLATE,
		GENERATOR,
		OTHERS,
		NOTCLASSIFIED
	};
	/**
	 * With no argument starts from the built-in root and writes the two CSV header rows; with an
	 * argument processes that directory, which is how subdirectories are handled recursively.
	 */
	public static void main(String[] args) {

		if (args.length ==0)
		{
			folderName = origin;
			try{
                summaryos = new FileOutputStream (new File (folderName+"summary_classify.csv"));

				String header = "rank,site name,static occurrence,,,,,,,,,with occurrence,,,,,,,,,dynamic occurrence,,,,,,,,,\n";
				summaryos.write(header.getBytes());
				header = "rank,site name,empty string,dom,this,global,template,generator,others,not_classify,unique with,empty string,dom,this,global,template,generator,others,not_classify,unique with,empty string,dom,this,global,template,generator,others,not_classify,unique with,\n";
				summaryos.write(header.getBytes());

			}catch (Exception e)
			{
				System.out.println("Error to wrtie summary.");
				return;
			}
		}else
		{
			folderName =args[0];
		}


		File directory = new File (folderName);
		String[] filename = directory.list();
		// directory.list() returns null for a path that is not a readable directory, so the loop
		// needs folderName to name an existing directory.
		for ( int i=0; i<filename.length;i++)
		{
			String source = folderName+"/"+filename[i];
			File file = new File(source);

			if ( file.isDirectory() )
			{
				// The classify output directory is skipped so the reports written there are not
				// read back as input.
				if ( filename[i].equals("classify") )
				{

				}else
				{
					// The recursive call reassigns folderName to the subdirectory and runs its own
					// final doCheck over the cumulative maps before returning.
					main(new String[]{source});

				}

				continue;
			}
			BufferedReader sourceReader = null;
			if ( source.endsWith(withName+".js"))
			{

				try{
					System.out.println("Checking "+source+" file...");
					wFile = folderName+"/classify/"+filename[i] ;
					System.out.println(wFile);
					sourceReader  = new BufferedReader (new FileReader (source));

				} catch (Exception e)
				{
					e.printStackTrace();
					System.out.println("File "+source+" has error");
				}

				// Per-site maps are rebuilt for each site; the cross-site maps below are created
				// only once and keep growing.
				HashMap<String,Integer>setOfDynamicCodes_site = new HashMap<String,Integer>();
				HashMap<String,Integer>setOfStaticCodes_site = new HashMap<String,Integer>();
				HashMap<String,Integer>setOfExecutedCodes_site= new HashMap<String,Integer>();

				HashMap<String,Integer>sourceSet;
				HashMap<Integer,String> idToSource;
				HashMap<Integer,String> idToURL;
				HashMap<Integer,String> idToRefer;
				HashMap<Integer, Integer> idToCount;
				HashMap<Integer, Integer> idToExecuted;

				if ( setOfStaticCodes == null)
					setOfStaticCodes = new HashMap<String,Integer>();

				if ( setOfDynamicCodes == null)
					setOfDynamicCodes = new HashMap<String,Integer>();
				if ( setOfExecutedCodes == null)
					setOfExecutedCodes = new HashMap<String,Integer>();

				if ( setOfStaticCodes_Exec== null)
					setOfStaticCodes_Exec = new HashMap<String,Integer>();
				if ( setOfDynamicCodes_Exec == null)
					setOfDynamicCodes_Exec = new HashMap<String,Integer>();
				if ( setOfExecutedCodes_Exec== null)
					setOfExecutedCodes_Exec = new HashMap<String,Integer>();



				idToSource = new HashMap<Integer,String>();
				idToURL = new HashMap<Integer,String>();
				idToRefer = new HashMap<Integer,String>();
				idToCount = new HashMap<Integer,Integer>();
				idToExecuted = new HashMap<Integer,Integer>();

				String sourceCode = null ;
				String line = "";
				int withIndex= -1;

				// Executed-dump loop: each pass reads one with entry, a header line, a URL/Refer
				// line, then body lines up to the next header or the summary marker.
				while ( true)
				{
					try {

						// At end of file line is null, this test is skipped, and the contains call
						// in the next loop throws, so the catch below ends the loop.
						if ( line!= null && line.contains("**** Summary ****"))
							break;

						// When the body loop stopped on the next header, this loop reads nothing
						// and that header is reused, so no entry is lost between passes.
						while ( !line.contains("With index"))
							line = sourceReader.readLine();


						if ( line.contains("With index"))
						{
							try{
								executedSource++;
								// The index is the text between the first '[' and the first ']';
								// the execution count is the rest of the line after "Executed : ",
								// so any trailing text makes parseInt throw and stops the reading
								// of this file.
								withIndex = Integer.parseInt(line.substring(line.indexOf("[")+1, line.indexOf("]")));
								String numberString = line.substring(line.indexOf("Executed :")+"Executed : ".length());
								int executed = Integer.parseInt(numberString);
								idToExecuted.put(withIndex,executed);
								// number of '[' on the header line beyond the first one
								int cnt =-1;
								
								for ( int j =0; j< line.length();j++)
								{
									if ( line.charAt(j) == '[')
										cnt++;
								}
								if ( filename[i].contains("rapidshare"))
									System.out.println(line+" : "+cnt);
								// A header with only the index bracket records 0 here, and
								// doCheckSite later skips sources whose summed count is 0.
								idToCount.put(withIndex,cnt);

								line = sourceReader.readLine();

								// The line after the header must hold "URL :" then "Refer :"; the
								// URL is the text between them, the refer everything after.
								String urlNRefer = line.substring(line.indexOf("URL :")+"URL :".length(), line.indexOf("Refer :")).trim();

								idToURL.put(withIndex, urlNRefer);

								urlNRefer = line.substring(line.indexOf("Refer :")+"Refer :".length()).trim();

								idToRefer.put(withIndex, urlNRefer);

								sourceCode = "";					

							}catch(Exception e)
							{
								System.out.println("URL & Refer does not exist... WHY? It should not come.");
								break;
							}


							while ( true)
							{
								try{
									line = sourceReader.readLine();
									// At end of file line is null and trim throws; the catch
									// closes the reader and the null test below ends the body.
									if ( line.trim().startsWith("//"))
										continue;

								}
								catch(Exception e)
								{
									try{
										sourceReader.close();

									}catch(Exception ee)
									{}
								}

								if ( line == null||line.contains("With index")||line.contains("**** Summary ****"))
									break;

								// Blank lines are dropped and each kept line gets a "\n", so the
								// key never holds empty lines and ends with a newline.
								if ( line.length()>0)
									sourceCode += line+"\n";
							}


							idToSource.put(withIndex, sourceCode);


							// Both cross-site maps are updated together, so
							// setOfExecutedCodes_Exec always has an entry for every
							// setOfExecutedCodes key, as doCheck's unboxing needs.
							if ( setOfExecutedCodes.containsKey(sourceCode))
							{
								int value = setOfExecutedCodes.get(sourceCode);
								int count = idToCount.get(withIndex);

								setOfExecutedCodes.remove(sourceCode);
								setOfExecutedCodes.put(sourceCode, value+ count);


								int exec0 = setOfExecutedCodes_Exec.get(sourceCode);
								int exec = idToExecuted.get(withIndex);
								setOfExecutedCodes_Exec.put(sourceCode, exec0 + exec);

								totals += exec;
							}else
							{
								int count = idToCount.get(withIndex);


								setOfExecutedCodes.put(sourceCode,count);

								int exec = idToExecuted.get(withIndex);
								setOfExecutedCodes_Exec.put(sourceCode, exec);
								totals += exec;
							}


							// Per-site executed counts sum the bracket counts; the site's static
							// map below counts one per header instead.
							if ( setOfExecutedCodes_site.containsKey(sourceCode))
							{
								int value = setOfExecutedCodes_site.get(sourceCode);
								int count = idToCount.get(withIndex);

								setOfExecutedCodes_site.remove(sourceCode);
								setOfExecutedCodes_site.put(sourceCode, value+ count);
								if ( filename[i].contains("rapidshare"))
								{
									System.out.println("adding withIndex : "+withIndex+" && count : "+value+"+"+count+"="+(value+count));
									System.out.println("Source code :\n"+sourceCode);	
								}
							}else
							{
								int count = idToCount.get(withIndex);

								if ( filename[i].contains("rapidshare"))
								{
									System.out.println("newly  withIndex : "+withIndex+" && count : "+count);	
									System.out.println("Source code :\n"+sourceCode);	
								}

								setOfExecutedCodes_site.put(sourceCode,count);

							}

						}

					}catch ( 	Exception e)
					{
						System.out.println("Not complete file");
						break;
					}



				}
				try{ sourceReader.close(); }catch(Exception e){}



				try{
					// Opens the same site's static dump by swapping the file suffix; a missing
					// file leaves the reader failing on its first read, so no static entries are
					// recorded.
					source = source.replace(withName+".js", staticSourceName+".js");
					sourceReader = new BufferedReader(new FileReader (source));
				} catch ( Exception e)
				{
					e.printStackTrace();
					System.out.println("File "+source+" has error");
				}

				sourceSet = new HashMap<String,Integer>();
				HashMap<Integer,String> staticIdToSource = new HashMap<Integer,String>();
				HashMap<Integer,String> staticIdToURL = new HashMap<Integer,String>();
				HashMap<Integer,String> staticIdToRefer = new HashMap<Integer,String>();
				HashMap<Integer, Integer> staticIdToCount = new HashMap<Integer, Integer>();
				HashMap<Integer, Integer> staticIdToExecuted= new HashMap<Integer, Integer>();

				line = "";
				withIndex = -1;
				while ( true)
				{
					try {
						if ( line != null && line.contains("**** Summary ****"))
							break;
						// Unlike the executed dump, static headers must contain "With index ["
						// with the bracket.
						while ( !line.contains("With index ["))
						{
							line = sourceReader.readLine();
						}


						if ( line.contains("With index") )
						{
							try{
								staticSource++;
								withIndex = Integer.parseInt(line.substring(line.indexOf("[")+1, line.indexOf("]")));


								String numberString = line.substring(line.indexOf("Executed :")+"Executed : ".length());
								int executed = Integer.parseInt(numberString);
								staticIdToExecuted.put(withIndex,executed);
								int cnt =-1;
								for ( int j =0; j< line.length();j++)
								{
									if ( line.charAt(j) == '[')
										cnt++;
								}
								staticIdToCount.put(withIndex,cnt);


								line = sourceReader.readLine();

								String urlNRefer = line.substring(line.indexOf("URL :")+"URL :".length(), line.indexOf("Refer :")).trim();

								staticIdToURL.put(withIndex, urlNRefer);

								urlNRefer = line.substring(line.indexOf("Refer :")+"Refer :".length()).trim();

								staticIdToRefer.put(withIndex, urlNRefer);

								sourceCode = "";					

							}catch(Exception e)
							{
								System.out.println("URL & Refer does not exist... WHY? It should not come.");
								break;
							}



							while ( true)
							{
								try{
									line = sourceReader.readLine();
									if ( line.trim().startsWith("//"))
										continue;

								}
								catch(Exception e)
								{
									try{
										sourceReader.close();
									}catch(Exception ee)
									{}
								}

								if ( line == null||line.contains("With index")||line.contains("**** Summary ****"))
									break;

								if ( line.length()>0)
									sourceCode += line+"\n";
							}

							staticIdToSource.put(withIndex, sourceCode);
							// Only key membership is used later, so for duplicate sources it does
							// not matter which index is kept.
							sourceSet.put(sourceCode,withIndex);


							if ( setOfStaticCodes.containsKey(sourceCode))
							{
								int value = setOfStaticCodes.get(sourceCode);
								int cnt = staticIdToCount.get(withIndex);

								setOfStaticCodes.remove(sourceCode);
								setOfStaticCodes.put(sourceCode, value+ cnt);

							}else
							{
								int cnt = staticIdToCount.get(withIndex);


								// New static sources start with an execution count of 0, which is
								// the only value static _Exec entries ever get.
								setOfStaticCodes.put(sourceCode,cnt);

								setOfStaticCodes_Exec.put(sourceCode,0);

							}

							if ( setOfStaticCodes_site.containsKey(sourceCode))
							{
								int value = setOfStaticCodes_site.get(sourceCode);

								setOfStaticCodes_site.remove(sourceCode);
								setOfStaticCodes_site.put(sourceCode, value+ 1);

							}else
							{
								setOfStaticCodes_site.put(sourceCode,1);

							}



						}

					}catch ( 	Exception e)
					{
						System.out.println("Not complete file");
						break;
					}



				}
				try{ sourceReader.close(); }catch(Exception e){}

				// Sorts each executed entry: its text must equal a static source of this site
				// exactly, so a difference of even one character outside stripped comments and
				// blank lines counts it as dynamic.
				Set<Integer> keys = idToSource.keySet();
				Iterator<Integer> it = keys.iterator();
				while ( it.hasNext())
				{
					withIndex = it.next();
					sourceCode = idToSource.get(withIndex);
					if ( !sourceSet.containsKey(sourceCode)) 
					{// executed with that has no static counterpart
						// Counts entries, not distinct sources: two executed entries with the same
						// unmatched text add 2.
						dynamicSource++;
						if ( setOfDynamicCodes.containsKey(sourceCode))
						{
							int value = setOfDynamicCodes.get(sourceCode);
							int count = idToCount.get(withIndex);

							setOfDynamicCodes.remove(sourceCode);
							setOfDynamicCodes.put(sourceCode, value+ count);
							int exec = idToExecuted.get(withIndex)+setOfDynamicCodes_Exec.get(sourceCode);
							setOfDynamicCodes_Exec.put(sourceCode, exec);
						}else
						{
							int count = idToCount.get(withIndex);
							setOfDynamicCodes.put(sourceCode,count);
							int exec = idToExecuted.get(withIndex);
							setOfDynamicCodes_Exec.put(sourceCode,exec);
						}


						if ( setOfDynamicCodes_site.containsKey(sourceCode))
						{
							int value = setOfDynamicCodes_site.get(sourceCode);
							int count = idToCount.get(withIndex);

							setOfDynamicCodes_site.remove(sourceCode);
							setOfDynamicCodes_site.put(sourceCode, value+ count);

						}else
						{
							int count = idToCount.get(withIndex);
							setOfDynamicCodes_site.put(sourceCode,count);
						}

					}
				}
				try {
					// The site name is the file name up to its first underscore; a name without
					// one throws here, before any write, so that site gets no row.
					String fname = filename[i].substring(0, filename[i].indexOf("_") );

					// Row layout is the site name, then nine columns each for static, executed and
					// dynamic: empty, dom, this, global, template, generator, others, not
					// classified, unique.
					summaryos.write( (fname+",").getBytes());
					doCheckSite (setOfStaticCodes_site,  "static",fname);
					doCheckSite (setOfExecutedCodes_site,  "executed",fname);
					doCheckSite (  setOfDynamicCodes_site,  "dynamic",fname);
					summaryos.write("\n".getBytes());

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}//if jsfile.
		}// for rank

		// Runs at the end of every main call, recursive ones included, over the cumulative maps,
		// so category files are recreated in each call's classify directory.
		try{
			doCheck (setOfStaticCodes,setOfStaticCodes_Exec,  "static");
			doCheck(setOfExecutedCodes,setOfExecutedCodes_Exec, "executed")	;
			doCheck(  setOfDynamicCodes,setOfDynamicCodes_Exec, "dynamic");
			System.out.println("staticSource : "+ staticSource);
			System.out.println("executedSource : "+ executedSource);
			System.out.println("dynamicSource : "+ dynamicSource);
			System.out.println("totals : "+ totals);

			String summary ="";
			summaryos.write( (summary).getBytes());

		}catch ( Exception e)
		{
			e.printStackTrace();

		}


	}//main.

	/**
	 * Classifies each distinct source of one site's map, appends it with its count to one of eight
	 * files under classify/sites named site_type_category, and adds nine comma-terminated totals
	 * to the summary CSV. Category totals sum counts, and unique counts the sources with a
	 * non-zero count. FileOutputStream throws if classify/sites does not exist, and the exception
	 * reaches main's per-site catch.
	 */
	public static void doCheckSite(HashMap<String,Integer>codes, String type, String site) throws Exception
	{
		Set<String> keys = codes.keySet();
		Iterator<String> it = keys.iterator();
		String sourceCode = null;
		int count;


		// Each call truncates these files, so a second run for the same site and type replaces
		// earlier output.
		OutputStream f_dom = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_dom.js"));
		OutputStream f_this = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_this.js"));
		OutputStream f_global = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_global.js"));
		OutputStream f_generator= new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_generator.js"));
		OutputStream f_template = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_template.js"));
		OutputStream f_empty = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_empty.js"));
		OutputStream f_others = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_ohters.js"));
		OutputStream f_notClassified = new FileOutputStream (new File (folderName+"/classify/sites/"+site+"_"+type+"_notClassified.js"));
		int notCount =0;

		int totalUnique=0;
		int totalEmpty =0;
		int totalTemplate =0;
		int totalGenerator =0;
		int totalOthers =0;
		int totalGlobal=0;
		int totalThis =0;
		int totalDom=0;

		while (it.hasNext())// per with
		{
			sourceCode = it.next();
			count = codes.get(sourceCode);

			// Zero-count sources are neither written nor counted as unique, such as entries whose
			// headers held only the index bracket.
			if ( count==0)
				continue;
			totalUnique++;

			switch (classify(sourceCode))
			{
			case EMPTYSTRING:
				{
					OutputStream oldOs = os;
					os = f_empty;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;
					totalEmpty += count;	
					break;
				}
			case DOM:
				{
					OutputStream oldOs = os;
					os = f_dom;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;
					totalDom += count;	

					break;
				}
			case THIS:
				{
					OutputStream oldOs = os;
					os = f_this;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;
					totalThis += count;	

					break;
				}
			case GLOBAL:
				{
					OutputStream oldOs = os;
					os = f_global;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;
					totalGlobal += count;	

					break;
				}
			case TEMPLATE:
				{
					OutputStream oldOs = os;
					os = f_template;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;
					totalTemplate += count;	

					break;
				}
			case GENERATOR:{
					OutputStream oldOs = os;
					os = f_generator;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;	
					totalGenerator += count;	

					break;
				}
			case OTHERS:
				{
					OutputStream oldOs = os;
					os = f_others;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;	
					totalOthers += count;	
	
					break;
				}
			case NOTCLASSIFIED:
				{
					OutputStream oldOs = os;
					os = f_notClassified ;
					writeln( type+" : "+count+" times occured... ");
					writeln(sourceCode);
					writeln();
					os= oldOs;	

					notCount += count;
					break;
				}

			}
		}

		OutputStream oldOs = os;

		os = summaryos;
		// Trailing comma on every group lets the next group or the row's newline follow directly.
		String dump = totalEmpty+","+totalDom+","+totalThis+","+totalGlobal+","+totalTemplate+","+totalGenerator+","+totalOthers+","+notCount+","+totalUnique+",";
		write(dump);
		os = oldOs;
		f_dom.close(); f_this.close(); f_global.close(); f_generator.close(); f_template.close(); f_empty.close(); f_others.close(); f_notClassified.close();

	}




	/**
	 * Cross-site version of doCheckSite writing to classify/ under the current folderName. For the
	 * static map, category totals sum occurrence counts; for the other maps they sum executions,
	 * and sources never executed are skipped. The static map is recognised by object identity with
	 * setOfStaticCodes_Exec, so passing another map with the same contents changes the result.
	 */
	public static void doCheck (HashMap<String,Integer>codes, HashMap<String,Integer>exec, String type) throws Exception
	{
		Set<String> keys = codes.keySet();
		Iterator<String> it = keys.iterator();
		String sourceCode = null;
		int count,executed;


		OutputStream f_empty = new FileOutputStream ( new File(folderName+"/classify/"+type+"_empty.js"));
		OutputStream f_dom = new FileOutputStream ( new File(folderName+"/classify/"+type+"_dom.js"));
		OutputStream f_this = new FileOutputStream ( new File(folderName+"/classify/"+type+"_this.js"));
		OutputStream f_global = new FileOutputStream ( new File(folderName+"/classify/"+type+"_global.js"));
		OutputStream f_template = new FileOutputStream ( new File(folderName+"/classify/"+type+"_template.js"));
		OutputStream f_generator= new FileOutputStream ( new File(folderName+"/classify/"+type+"_generator.js"));

		OutputStream f_others = new FileOutputStream ( new File(folderName+"/classify/"+type+"_others.js"));
		int notCount =0;

		// totalNotClassified restarts at 0 on each call, so its printed value covers only this
		// type.
		int totalCount=0; totalNotClassified=0;
		int totalUnique=0;
		int totalEmpty =0;
		int totalTemplate =0;
		int totalGenerator =0;
		int totalOthers =0;
		int totalGlobal=0;
		int totalThis =0;
		int totalDom=0;

		if ( f_notClassified == null)
		{
			totalNotClassified = 0;
			f_notClassified = new FileOutputStream (new File(folderName+"/classify/notClassified.js"));
		}
		if ( f_summary == null)
			f_summary = new FileOutputStream (new File(folderName+"/classify/summary.js"));


		while (it.hasNext())// per with
		{
			sourceCode = it.next();
			count = codes.get(sourceCode);
			// Unboxing throws if a codes key is missing from exec; main keeps each map pair in
			// step by always writing both.
			executed = exec.get(sourceCode);

			// static withs are counted even when never executed
			if ( executed ==0 && exec != setOfStaticCodes_Exec)
				continue;

			totalUnique++;
			totalCount += count;
			switch (classify(sourceCode))
			{
			case EMPTYSTRING:
				{
					OutputStream oldOs = os;
					os =f_empty;
					writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
					writeln(sourceCode);
					writeln();
					os= oldOs;

					if ( exec == setOfStaticCodes_Exec)
						totalEmpty += count;	
					else
						totalEmpty += executed;	
					break;
				}
			case DOM:
				{
					OutputStream oldOs = os;
					os =f_dom;
					writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
					writeln(sourceCode);
					writeln();
					os= oldOs;

					if ( exec == setOfStaticCodes_Exec)
						totalDom += count;	
					else
						totalDom += executed;	
					break;
				}
			case THIS:
				{
					OutputStream oldOs = os;
					os = f_this;
					writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
					writeln(sourceCode);
					writeln();
					os= oldOs;

					if ( exec == setOfStaticCodes_Exec)
						totalThis += count;	
					else
						totalThis+= executed;	

					break;
				}
			case GLOBAL:
				{
					OutputStream oldOs = os;
					os = f_global;
					writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
					writeln(sourceCode);
					writeln();
					os= oldOs;

					if ( exec == setOfStaticCodes_Exec)
						totalGlobal+= count;	
					else
						totalGlobal+= executed;	

					break;
				}
			case TEMPLATE:
				{
					OutputStream oldOs = os;
				os = f_template;
				writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
				writeln(sourceCode);
				writeln();
				os= oldOs;

				if ( exec == setOfStaticCodes_Exec)
					totalTemplate+= count;	
				else
					totalTemplate+= executed;	

				break;
				}
		case GENERATOR:{
			OutputStream oldOs = os;
			os = f_generator;
			writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
			writeln(sourceCode);
			writeln();
			os= oldOs;	

			if ( exec == setOfStaticCodes_Exec)
				totalGenerator+= count;	
			else
				totalGenerator+= executed;

			break;
					   }
			case OTHERS:
						{
							OutputStream oldOs = os;
			os = f_others;
			writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
			writeln(sourceCode);
			writeln();
			os= oldOs;	

			if ( exec == setOfStaticCodes_Exec)
				totalOthers += count;	
			else
				totalOthers+= executed;
			break;
						}
			case NOTCLASSIFIED:
				{
					OutputStream oldOs = os;
					// Not-classified sources of every type share one lazily opened stream, so
					// static, executed and dynamic entries interleave in one file.
					os = f_notClassified;
					writeln( type+" : "+count+" times occured... "+ executed+" times executed...");
					writeln(sourceCode);
					writeln();
					os= oldOs;	

					// Adds occurrence counts even for executed and dynamic types, while notCount
					// counts distinct sources; e.g. one source seen 3 times gives 3 and 1.
					totalNotClassified += count;
					notCount ++;
					
					break;
				}

			}
		}

		OutputStream oldOs = os;

		os =f_summary;

		writeln("Total "+type+" EMPTY STRING : "+totalEmpty);
		writeln("Total "+type+" Dom : "+totalDom);
		writeln("Total "+type+" This : "+totalThis);
		writeln("Total "+type+" Global : "+totalGlobal);
		writeln("Total "+type+" Template : "+totalTemplate);
		writeln("Total "+type+" Generator : "+totalGenerator);
		writeln("Total "+type+" Others : "+totalOthers);
		writeln("Total "+type+" Unique withs : "+totalUnique);
		writeln();

		writeln("Total NotClassified : "+totalNotClassified+" with "+ notCount+" sources in "+totalCount);
		writeln();
		os = oldOs;


		oldOs = os;

		os =summaryos;

		// The summary CSV line starts with a newline, then type, an empty column, the seven
		// category totals, and their sum, which leaves out not-classified sources.
		writeln();
		write(type+","+","+totalEmpty);
		write(","+totalDom);
		write(","+totalThis);
		write(","+totalGlobal);
		write(","+totalTemplate);
		write(","+totalGenerator);
		write(","+totalOthers);
		write(", collected");
		write(",total,"+(totalEmpty+totalDom+totalThis+totalGlobal+totalTemplate+totalGenerator+totalOthers));


		write(",Unique with,"+totalUnique);
		writeln();

		writeln("Total NotClassified : "+totalNotClassified+" with "+ notCount+" sources in "+totalCount);
		writeln();
		os = oldOs;
		f_empty.close(); f_dom.close(); f_this.close(); f_global.close(); f_template.close(); f_generator.close(); f_others.close();

	}

	/**
	 * Decides a category from the with header (first line) and its body lines; the first header
	 * pattern that matches sets the type, then body patterns can override it.
	 */
	public static SourceType classify (String code)
	{
		String[] line = code.split("\n");
		String firstLine = line[0];

		SourceType type = SourceType.NOTCLASSIFIED;

		if ( line.length==1)
		{
			// A one-line with is split so its body becomes a separate line; e.g. "with(obj)
			// a.push(x);\n" becomes "with(obj) {", the body line, and "        }", three lines, so
			// the body checks below see the push.
			code = code.replace(code.substring(0,code.indexOf(")")+1), code.substring(0,code.indexOf(")")+1)+" {\n            ");
			code += "        }";
			line = code.split("\n");
		}

		// Header checks use firstLine, taken before the rewrite, so for one-line withs they also
		// see the body text.
		if ( !firstLine.contains("with"))
			return SourceType.NOTCLASSIFIED;

		// Each header check requires the type to still be NOTCLASSIFIED, so the order of these
		// checks decides which pattern wins when several match.
		if ( type == SourceType.NOTCLASSIFIED  && firstLine.contains("(this)"))
			type = SourceType.THIS;
		if ( type == SourceType.NOTCLASSIFIED  && firstLine.contains("(window"))
		{

			// A window header whose body calls eval with a leading space returns GLOBAL at once,
			// before the empty and generator checks below can apply.
			for (int i=1; i< line.length; i++)
			{
				if ( line[i].contains(" eval("))
					return SourceType.GLOBAL;
			}
			type = SourceType.OTHERS;
		}

		if ( type == SourceType.NOTCLASSIFIED &&  firstLine.contains("jQuery.browser"))
			type = SourceType.OTHERS;

		if ( type == SourceType.NOTCLASSIFIED  && firstLine.contains(".style"))
			type = SourceType.DOM;
		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(document)"))
			type = SourceType.DOM;
		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(document."))
			type = SourceType.DOM;
		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(w.document)"))
			type = SourceType.DOM;

		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(String.prototype.escapeHTML)"))
			type = SourceType.DOM;

		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("($context)"))
			type = SourceType.TEMPLATE;
		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("($data || { })"))
			type = SourceType.TEMPLATE;
		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("($obj || { })"))
			type = SourceType.TEMPLATE;
		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(obj || { })"))
			type = SourceType.TEMPLATE;

		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(obj)"))
			type = SourceType.TEMPLATE;

		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains(".item("))
			type = SourceType.DOM;

		if ( type == SourceType.NOTCLASSIFIED && firstLine.contains("(this._getWindowScroll("))
			type = SourceType.OTHERS;

		// Plain substring matches anywhere in the header, so a short token such as "link" also
		// matches longer identifiers that contain it.
		boolean domwith = firstLine.contains("formname")||firstLine.contains("from.elements")||firstLine.contains("thisform")
				|| firstLine.contains("childNodes")||firstLine.contains("document")||firstLine.contains("(m)")
				||firstLine.contains("parentNode")||firstLine.contains("GetElementStyle")||firstLine.contains("getElementsByTagName")||firstLine.contains("link")||firstLine.contains("(page)")
				||firstLine.contains("_iframeElement");
		if ( type == SourceType.NOTCLASSIFIED && domwith )
			type = SourceType.DOM;

		// Also substring matches; very short tokens like "ST", "Math" or "_8" match any header
		// containing them.
		boolean otherswith = firstLine.contains("SNI.Food")||firstLine.contains("myTestPartner2WhichIsAWaitReport")
				||firstLine.contains("hlpContext")
				||firstLine.contains(".version")||firstLine.contains("(N)")||firstLine.contains("_uWnd")
				||firstLine.contains("_TclrI")||firstLine.contains("rsapi.system.events")||firstLine.contains("objXMLHttp")
				||firstLine.contains("revealTrans")||firstLine.contains("reinvigorate.")||firstLine.contains(".position")
				||firstLine.contains("navigator")||firstLine.contains("TadCB")||firstLine.contains("errorDisplayService.constants")
				||firstLine.contains("(C)")||firstLine.contains("options.serverCookie")
				||firstLine.contains("$topWin.")
				||firstLine.contains("async_props")
				||firstLine.contains("commonViewManager.model")
				||firstLine.contains("myTestPartner")
				||firstLine.contains("_that")
				||firstLine.contains("_8")
				||firstLine.contains("Service.model")
				||firstLine.contains("errorDisplayService.constants")
				||firstLine.contains("personalizationDisplayContract")
				||firstLine.contains("_uMenu.prototype")
				||firstLine.contains("(b)")
				||firstLine.contains("objUserSelections")
				||firstLine.contains("Math")
				||firstLine.contains("(a)")
				||firstLine.contains("(c)")
				||firstLine.contains("PixelPartner")
				||firstLine.contains("ST")
				||firstLine.contains("this.popup")
				||firstLine.contains("objVariantStyle")
				||firstLine.contains("stickyNoteId")
				||firstLine.contains("_63")
				||firstLine.contains("jsonobj.weatherinfo")
				||firstLine.contains("_uDraggable")
				||firstLine.contains("TadMR")
				||firstLine.contains("(C.vp)")
				||firstLine.contains("objProductStyleColor")
				||firstLine.contains("TgloHead")
				||firstLine.contains("(G)")
				||firstLine.contains("(infowin)")
				||firstLine.contains("(context)")
				||firstLine.contains("(events)")
				||firstLine.contains("(ss)")
				||firstLine.contains("(win)")
				||firstLine.contains("(XMLHttp)")
				||firstLine.contains("(sty)")
				||firstLine.contains("getLyr")
				||firstLine.contains("(e)");
		if ( type == SourceType.NOTCLASSIFIED  && otherswith)
			type = SourceType.OTHERS;


		// A with whose only body line is "}" is EMPTYSTRING whatever the header matched.
		if ( line.length == 2 && line[1].trim().equals("}"))
			return SourceType.EMPTYSTRING;

		// Stays true only if every body line is blank or a lone "}".
		boolean emptyString = true;
		for ( int i =1; i< line.length; i++)
		{
			if ( !(line[i].trim().length()==0 || line[i].trim().equals("}")))
				emptyString = false;
			// Dynamic-code calls return GENERATOR at once and override any header category, THIS
			// included.
			if ( line[i].contains("eval(") || line[i].contains("new Function")|| line[i].contains("setTimeout(") || line[i].contains("setInterval("))
				return SourceType.GENERATOR;
			// Body patterns override the header type except THIS, and later lines override earlier
			// ones; e.g. a push line followed by a ".style." line ends as DOM.
			if ( type != SourceType.THIS && line[i].contains("push"))
				type = SourceType.TEMPLATE;
			if ( type != SourceType.THIS  && line[i].contains("$html.put"))
				type = SourceType.TEMPLATE;
			if ( type != SourceType.THIS  && line[i].contains("a.a"))
				type = SourceType.TEMPLATE;
			if ( type != SourceType.THIS  && line[i].contains("a.put"))
				type = SourceType.TEMPLATE;
			if ( type != SourceType.THIS  && (line[i].contains(".style.") || line[i].contains(" style.")))
				type = SourceType.DOM;
		}
		// Checked after the loop, so a body of only blank lines and braces is EMPTYSTRING even
		// when a header pattern matched.
		if ( emptyString )
			return SourceType.EMPTYSTRING;

		return type;

	}

	/**
	 * Writes to whatever os points at, encoded with the platform default charset; os must be set
	 * first or this throws.
	 */
	public  static void write(String str) throws Exception {
		os.write(str.getBytes());

	}

	/**
	 * Ends lines with "\r\n" in every output file.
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
