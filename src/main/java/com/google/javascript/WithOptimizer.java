/*
 * Walks a folder tree of trace logs and parses each file whose name ends in "resultOfWith.js_"
 * plus fn plus ".js". It groups the with-statement snippets recorded there by identical source
 * text and writes one condensed file per site under the "optimized" folder. main calls itself for
 * subdirectories; only the top-level call, made with no arguments, creates and finally closes the
 * shared CSV summary stream. Each input is read in two passes over one reader: first the with
 * blocks, then the summary section with execution counts. The grouped result then goes out through
 * write/writeln on the shared os stream, while the static counters add up totals across every
 * level of recursion.
 */
package com.google.javascript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WithOptimizer {
	/**
	 * Tag used in the input-file suffix, in output file names and in the summary CSV name.
	 */
	public static String fn = "with";
	/**
	 * Stream for the output file currently being written; it is reassigned for each matching input
	 * and used by every write/writeln call.
	 */
	public static OutputStream os;
	public static String wFile;
	/**
	 * Scan root when no argument is given; it is also stripped from paths to build output file
	 * names and site names.
	 */
	public static String origin = "/Users/analyst/Desktop/trace_inter/";
	/**
	 * Opened only by the top-level call; recursive calls append one row per processed file to it.
	 */
	public static OutputStream summaryos;
	public static int static_websites = 0;
	public static int static_with_counts = 0;
	public static int static_unique_withs = 0;
	public static int executed_websites = 0;
	public static int executed_with_counts = 0;
	public static int executed_unique_withs = 0;
	public static int executed_with_runs = 0;
	
	/**
	 * notUnique sums the per-file unique source counts and doUnique counts every with index
	 * grouped; both are printed at the end.
	 */
	public static int notUnique = 0;
	public static int doUnique = 0;
	
	public static void main(String[] args) {
		String folderName = null;
    	if(args.length==0) {
    		folderName = origin;
    		
    		try {
    			summaryos = new FileOutputStream(new File(origin + "/optimized/summary_"+fn+".csv"));
    			summaryos.write("rank,site name,optimized with occur, executed\n".getBytes());
    		} catch (Exception e) {
    			System.out.println("Error to wrtie summary.");
    			return;
    		}
    	
    	}
    	else 
    		folderName = args[0];
        File dir = new File(folderName); 
        String[] filename = dir.list();
    	BufferedReader br;
    	
    	for(int i=0;i<filename .length;i++)	{
    		String extraInformation = "";
    		String source = folderName+"/"+filename[i];
    		File f = new File(source);
    		if(f.isDirectory()) {
    			// Skipping the output folder keeps generated files from being read back as input.
    			if(!filename[i].equals("optimized")) {
    				// The recursive call passes one argument, so it neither recreates the summary
    				// file nor writes the final totals.
    				main(new String[]{source});
    			}
    		} else {
    			br = null;
	    		if(source.endsWith("resultOfWith.js_"+fn+".js")) {
		    		try {
		    			System.out.println("Checking "+source+" file...");
		    			wFile = source.replace(origin, "");
		    			// Keeps the first folder below origin as the site name, e.g.
		    			// origin+"/siteA/resultOfWith.js_with.js" becomes
		    			// origin+"/optimized//siteA_with.js".
		    			wFile = origin+"/optimized/"+wFile.substring(0,wFile.indexOf("/", wFile.indexOf("/")+1))+"_"+fn+".js";
		    			System.out.println(wFile);
		    			os = new FileOutputStream(new File(wFile));
		    			br = new BufferedReader(new FileReader(source));
		    		} catch(Exception e) {
		    			e.printStackTrace();
		    			System.out.println("File "+source+" has error");
		    		}
		    		
		    		HashMap<Integer, String> idToSource = new HashMap<Integer, String>(); //index to sourcecode
		    		HashMap<Integer, String> idToURL = new HashMap<Integer, String>(); // index to url
		    		HashMap<Integer, String> idToRefer = new HashMap<Integer, String>(); // index to refer
		    		HashMap<Integer, Integer> idToCount = new HashMap<Integer, Integer>(); // index to execution count 0 implies no execution 
		    		
		    		String sourceCode = null;
		    		String url = "";
		    		int index = -1; //with index
		    		String line = "";
		    		// Makes a site count once in static_websites however many with blocks it has.
		    		boolean hasWithInstance = false;
		    		try {
			    		// a null line fails in the skip loop and is reported as an incomplete file
			    		while(line==null || !line.contains("**** Summary ****")) {
			    			while(!line.contains("With index[")) line = br.readLine();
			    			// Each block is a header line, a "URL : ... Refer : ..." line and a
			    			// skipped header line, followed by the source lines.
			    			if(line.contains("With index")) {
			    				if(!hasWithInstance) {
			    					static_websites++; 
			    					hasWithInstance = true;
			    				}
			    				static_with_counts++;
			    				try {
			    					// Takes the number between the first brackets, e.g. "With
			    					// index[12]" gives 12.
			    					index = Integer.parseInt(line.substring(line.indexOf("[")+1,line.indexOf("]")));
			    					line = br.readLine();
			    					// The text between the "URL :" and "Refer :" markers is the
			    					// URL, and everything after "Refer :" is the referrer.
			    					url = line.substring(line.indexOf("URL :")+5, line.indexOf("Refer :")).trim();
			    					idToURL.put(index, url);
			    					url = line.substring(line.indexOf("Refer :")+7).trim();
			    					idToRefer.put(index, url);
			    					br.readLine(); //skip: source code...
			    					sourceCode = "";
			    				} catch(Exception e) {
			    					System.out.println("URL & Refer does not exist... WHY? It should not come.");
			    					break;
			    				}
			    				
			    				// Collects source lines until the next header, the summary marker
			    				// or end of file, dropping blank lines; the stopping line stays in
			    				// line, so the outer loop sees it without reading again.
			    				while(true) {
			    					try {
				    					line=br.readLine();
				    				}catch(Exception e) {
				    					try{
				    						os.close();
				    						
				    					} catch(Exception ee) {
				    						
				    					}
				    				}
			    					if(line==null || line.contains("With index[") || line.contains("**** Summary ****"))
			    						break;
			    					if(line.length()>0)
			    						sourceCode +=  line+"\n";
			    				}
			    				
			    				// A repeated index replaces the source stored earlier.
			    				idToSource.put(index, sourceCode);
			    			}
			    		}
		    		} catch(Exception e) {
		    			System.out.println("Not complete file");
		    		}
		    		
		    		try { // read summary...
		    			// Lines before "WithExecuted Count" go into extraInformation; each later line,
		    			// up to the no-javascript marker, is "[index] ... : count". Any exception,
		    			// including reaching end of file, ends this section silently.
		    			if(line!=null && line.contains("**** Summary ****")){
			    			boolean executedWithInThisSite = false;
		    				while(true) {
			    				if((line = br.readLine()).contains("WithExecuted Count")) {
			    					while(true) {
			    						if((line = br.readLine()).contains("**** No javascript or connection error sites are ... ****"))
			    							break;
			    						// For a line like "[3] ... : 5" the index is 3 and the
			    						// count, taken after the first colon, is 5.
			    						index = Integer.parseInt(line.substring(line.indexOf("[")+1,line.indexOf("]")));
			    						int cnt = Integer.parseInt(line.substring(line.indexOf(":")+1).trim());
			    						idToCount.put(index, cnt);
			    						// Only positive counts mark the site as executed and add
			    						// to executed_with_counts.
			    						if(cnt>0) {
			    							if(!executedWithInThisSite) {
			    								executedWithInThisSite = true;
			    								executed_websites++;
			    							}
			    							executed_with_counts++;
			    						}
			    					} 
			    					break;
			    				}
			    				extraInformation += line+"\n";
			    			}
			    		}	
		    		} catch (Exception e) {
		    			
		    		}
		    		
		    		
		    		Set<Integer> keys = idToSource.keySet();
		    		Iterator<Integer> it = keys.iterator();
		    		// compress & rewrite...
		    		int uniqueSources = 0;
		    		// Maps each distinct source text to a list whose element 0 is the summed
		    		// execution count and whose later elements are the indexes sharing that text,
		    		// e.g. indexes 4 and 9 with counts 2 and 3 give [5, 4, 9].
		    		HashMap<String, ArrayList<Integer>> uniquely = new HashMap<String, ArrayList<Integer>>();
			    	
			    	while(it.hasNext()) {
			    		index = it.next();
			    		doUnique ++;
			    		if(uniquely.containsKey(idToSource.get(index))) {
			    			ArrayList<Integer> list = uniquely.get(idToSource.get(index));
			    			if(idToCount.containsKey(index)) {
			    				int ex = list.get(0).intValue()+idToCount.get(index);
			    				list.set(0, ex);
			    			}
			    			list.add(index); // add the index
			    			uniquely.remove(idToSource.get(index));
			    			uniquely.put(idToSource.get(index), list);
			    		} else {
			    			static_unique_withs++;
			    			uniqueSources++;
			    			ArrayList<Integer> list = new ArrayList<Integer>();
			    			// An index missing from the summary section is counted as 0
			    			// executions.
			    			if(idToCount.containsKey(index))
			    				list.add(idToCount.get(index));
			    			else
			    				list.add(0); // executed count
			    			list.add(index);
			    			uniquely.put(idToSource.get(index), list);
			    		}
			    	}
			    	System.out.println("Unique = "+ uniqueSources);
			    	notUnique += uniqueSources;
			    	
			    	String uniqueSource = null;
			    	Set<String> keysOfUniquelyHashMap = uniquely.keySet();
			    	Iterator<String> itOfUniquelyHashMap = keysOfUniquelyHashMap.iterator();
			    	ArrayList<Integer> list;
			    	int unique = 0;
			    	int countExecuted = 0;
			    	boolean executedWith = false;
			    	while(itOfUniquelyHashMap.hasNext()) {
			    		// Output blocks are renumbered from 1 in the map's iteration order.
			    		unique ++;
			    		uniqueSource = itOfUniquelyHashMap.next();
			    		list = uniquely.get(uniqueSource);
			    		
			    		try {
			    			// Produces a header such as "With index [1] : [4][9] : Executed : 5".
			    			write("With index ["+unique+"] : ");
					    	for(int j=1;j<list.size();j++) {
					    		write("["+list.get(j)+"]");
					    	}
			    			countExecuted += list.get(0);
			    			// Only groups whose summed count is nonzero add to
			    			// executed_unique_withs.
			    			if(list.get(0)!=0) { 
			    				if(!executedWith) executedWith=true;
			    				executed_unique_withs ++;
			    			}
			    			write(" : Executed : "+list.get(0));
			    			writeln();
			    			// URL and referrer come from the first index in the group.
			    			writeln("URL : "+idToURL.get(list.get(1))+" Refer : "+idToRefer.get(list.get(1)));
			    			writeln(uniqueSource);
			    		} catch (Exception e) {
			    			System.out.println("Writing error!");
			    			// Any write failure ends the whole JVM, not just the current file.
			    			System.exit(0);
			    		}
			    		
			    	}
			    	try  {
			    		writeln("**** Summary ****");
			    		if(extraInformation!=null)
			    			writeln(extraInformation);
			    		writeln(unique+" sources... Total "+countExecuted+" executed...");
			    		executed_with_runs+= countExecuted;
			    		os.close();
			    		
			    		
			    		// For folderName origin+"/siteA" this gives "siteA", which becomes the
			    		// first CSV column.
			    		String siteName = folderName.replace(origin+"/", "");
			    		String summary = siteName+","+unique+ ","+ countExecuted+"\n";
			    		summaryos.write(summary.getBytes());
			    		br.close();
			    		
			    	} catch (Exception e) {
			    	}
		    	}
	    	}
    	}
    	
    	try  {
    		System.out.println("Not unique : " + notUnique + " doUnique : "+doUnique);
    		
    		// Only the top-level call adds the run-wide totals and closes the summary file.
    		if(args.length==0) {
				String summary = "static:,"+static_websites+",websites,"+ static_with_counts+",with counts,"+static_unique_withs+",unique withs\n";
				summaryos.write(summary.getBytes());
				
				summary = "executed:,"+executed_websites+",websites,"+ executed_with_counts+",with counts,"+executed_unique_withs+",unique withs,"+executed_with_runs+",times executed\n";
				summaryos.write(summary.getBytes());
				summaryos.close();
    		}
    		
    	
    	} catch (Exception e) {
    		
    	}
	}
	
	/**
	 * Converts with the platform default charset.
	 */
	public static void write(String str) throws Exception {
		os.write(str.getBytes());
	}
	
	public static void writeln(String str) throws Exception {
		write(str);
		// Line ends are always CRLF, whatever the platform.
		os.write(("\r\n").getBytes());
	}
	
	public static void writeln() throws Exception {
		os.write(("\r\n").getBytes());
	}
	
	public static void write(double dd) throws Exception {
		os.write(String.valueOf(dd).getBytes());
	}
}
