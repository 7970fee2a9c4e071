/*
 * Runs one data integrity check, chosen by the userstory property. main times the run: it builds
 * the runner, which logs the feature banner, then loadProperties loads the given properties file
 * and checks the required directories and files. executeUserStory then switches on the story id
 * and hands configured paths or limits to the matching story class. Finally main logs the total
 * runtime and the current memory statistics.
 */
package userstories;

import config.Consts;
import io.PropertiesManager;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.SystemMemory;
import util.Utilities;

public class F177971 {

	private static final Logger logger = LogManager.getLogger(F177971.class);
	
	private static final String FEATURE = "F177971"+" - "+Consts.FEATURE_DESCRIPTION;
	private static final String VERSION = "1.3.0";
	
	/**
	 * Creates the feature runner and logs the feature description.
	 * @throws IOException
	 */
	public F177971() throws IOException {
		logger.info(FEATURE);
	}

	/**
	 * Returns the story id it read, or null when the property is absent; an unknown id only logs
	 * an error, so the return value does not show whether a story actually ran.
	 */
	public String executeUserStory() throws IOException {
		logger.info("feature version#: "+VERSION);
		String us = PropertiesManager.getProperty(Consts.PROPS_USER_STORY);
		
		if (us==null) {
			logger.error("The user story number has not been defined");
			return us;
		}
		
		switch (us) { 
		case "US1053111" : 
			String userstory = "US1053111 - #IT: Create tool set to identify where used references";
			logger.info(userstory);
			// Integer.parseInt throws NumberFormatException if the resultsLimit value is missing
			// or not a whole number, for example "50 " with a trailing space.
			int limit = Integer.parseInt(PropertiesManager.getProperty(Consts.PROPS_LIMIT_RESULTS));
			US1053111 us1053111 = new US1053111( limit);
			us1053111.findWhereUsed();
			break;
		case "US1180342":
			userstory = "US1180342 - #IT: Create a tool to allow users validate the existance of required attributes within the NextAssemblyJsonFile.json file";
			logger.info(userstory);
			String reqAttributes = PropertiesManager.getProperty(Consts.REQ_ATTR_FILE);
			String nextAsseblyFile = PropertiesManager.getProperty(Consts.PROPS_DATA_DIR)+File.separator+Consts.JSON_NEXTASSEMBLY_FILE;
			// The report name comes from the reportfile property, so with resultsdir set to out
			// and reportfile set to rpt.txt this yields out/rpt.txt where the separator is a
			// slash.
			String rptFile = PropertiesManager.getProperty(Consts.PROPS_RESULTS_DIR)+File.separator+PropertiesManager.getProperty(Consts.JSON_REPORT_FILE);
			US1180342 us1180342 = new US1180342(VERSION, FEATURE, userstory);
			logger.debug("reqAttributes: "+reqAttributes);
			logger.debug("nextAsseblyFile: "+nextAsseblyFile);
			logger.debug("rptFile: "+rptFile);
			us1180342.validate(reqAttributes, nextAsseblyFile, rptFile);
			break;
		case "US1212906":
			userstory = "#IT: Create a tool to condense ALL program BOM json files into a single json file containing only the uniqueId's & the ptvl for each usage while maintaining the original file structure";
			logger.info(userstory);
			US1212906 us1212906 = new US1212906();
			// Looked up by a literal key rather than a Consts entry.
			String prgCode = PropertiesManager.getProperty("prgCode");
			us1212906.processProgramFiles(prgCode);
			break;
		default:
			logger.error(us+" is not a valid User Story for feature "+Consts.FEATURE_NUMBER, us);
		}
		return us;
	}

	/**
	 * Load Properties - loads all the user specified properties and checks that the data
	 * and results directories, the next assembly file and the required attributes file exist.
	 * @param fname
	 */
	public void loadProperties(String fname) {
		logger.debug("loadProperties: "+fname);
		PropertiesManager.loadProperties(fname);

		logger.debug("datadir="+PropertiesManager.getProperty(Consts.PROPS_DATA_DIR));
		Utilities.checkForDir(PropertiesManager.getProperty(Consts.PROPS_DATA_DIR), true);
		
		logger.debug("resultsdir="+PropertiesManager.getProperty(Consts.PROPS_RESULTS_DIR));
		Utilities.checkForDir(PropertiesManager.getProperty(Consts.PROPS_RESULTS_DIR), true);
		
		logger.debug("NextAssemblyJsonFile.json="+PropertiesManager.getProperty(Consts.PROPS_DATA_DIR)+File.separator+Consts.JSON_NEXTASSEMBLY_FILE);
		Utilities.checkForFile(PropertiesManager.getProperty(Consts.PROPS_DATA_DIR)+File.separator+Consts.JSON_NEXTASSEMBLY_FILE,true);
		
		logger.debug("requiredattributes="+PropertiesManager.getProperty(Consts.REQ_ATTR_FILE));
		Utilities.checkForFile(PropertiesManager.getProperty(Consts.REQ_ATTR_FILE),true);
		
		// Turned on only after the lookups above, so it affects the property reads made while the
		// story runs.
		PropertiesManager.setTerminateOnMissingKey(true);

	}

	public static void main(String[] args) throws IOException {

		// System start
		long start  = System.currentTimeMillis();

		F177971 us = new F177971();
		// The properties file path is the first argument; running with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		us.loadProperties(args[0]);
		us.executeUserStory();
				
		// total elapsed time
		long end  = System.currentTimeMillis();
		String rt = Utilities.formatRuntime(end - start);
		logger.info(Consts.LBL_TOTAL_RUNTIME+": " + rt);
		
		SystemMemory memory = new SystemMemory();
		logger.info(memory.getCurrentStats());
	}
}
