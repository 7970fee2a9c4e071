/*
 * Holds the fixed strings shared across the tool: the feature id and description, data file names,
 * JSON container names, property keys read through PropertiesManager, label and delimiter text,
 * and JSON attribute names. Every member is a public static final String, the class cannot be
 * instantiated, and callers such as the feature runner combine these keys with property lookups to
 * build file paths and log lines.
 */
package config;

public class Consts {

	public static final String FEATURE_NUMBER = "F177971";
	/**
	 * Appended after the feature number to form the banner that the feature runner logs when it is
	 * constructed.
	 */
	public static final String FEATURE_DESCRIPTION = 
			"#IT:Tools and utilities development to validate the data integrity in FEDEBOM and associated applications";

	/**
	 * Used as a property key, not a file name: the runner looks it up to get the report file name
	 * inside the results directory.
	 */
	public static final String JSON_REPORT_FILE = "reportfile";
	public static final String JSON_INDEPENDENT_FILE = "BOMJson_Independent.json";
	public static final String JSON_NEXTASSEMBLY_FILE = "NextAssemblyJsonFile.json";
	public static final String JSON_ALLPARTS_FILE = "BOMJson_AllParts.json"; 

	public static final String JSON_COMPONENTS_MAP_CONTAINER = "componentsMap"; 
	public static final String JSON_PLANT_CONTAINER = "plantContainer";
	public static final String JSON_PROGRAM_CONTAINER = "programContainer"; 

	public static final String CONTAINER_BOM_PART = "partContainer";
	public static final String CONTAINER_BOM_USAGE = "usageContainer";
	public static final String CONTAINER_NEXTSASSEMBLY_USAGE = "componentsMap";

	/**
	 * Property keys; the runner checks that the data and results directories they name exist
	 * before any user story runs.
	 */
	public static final String PROPS_DATA_DIR = "datadir";
	public static final String PROPS_RESULTS_DIR = "resultsdir";
	public static final String PROPS_USER_STORY = "userstory";
	public static final String PROPS_LIMIT_RESULTS = "resultsLimit";
	public static final String PROPS_NONBOM_FILES = "nonbomfiles";

	public static final String LBL_TOTAL_RUNTIME = "Total Runtime";
	public static final String LBL_PROGRAMFILE_PREFIX = "BOMJson_";
	public static final String LBL_JSON_EXT = ".json";
	public static final String CHAR_COMMA = ",";
	public static final String CHAR_HYPHEN = "-";
	public static final String CHAR_PIPE = "|";
	public static final String CHAR_TILDE_DELIM = "~";
	public static final String CHAR_REQ_ATTR_DELIM = "raDelim";

	public static final String ATTR_PART_REF = "partRef";          // parent / child from Usage
	public static final String ATTR_PROGRAM_REF = "programRef";
	public static final String ATTR_REPLACEDBY_REF = "replacedByRef";
	public static final String ATTR_REPLACES_REF = "replacesRef";
	public static final String ATTR_PRODUCT_REF = "productRef";

	public static final String ATTR_PARTID = "partId";
	public static final String ATTR_PREFIX = "prefix";
	public static final String ATTR_BASE = "base";
	public static final String ATTR_SUFFIX = "suffix";

	public static final String ATTR_USAGEID = "usageId";
	public static final String ATTR_UNIQUEID = "UniqueId";

	public static final String ATTR_PROG_CODE = "progCode"; // program abbreviation 
	public static final String ATTR_PLANT_REF = "plantRef";    // list of plants for usage model/year
	public static final String ATTR_MODEL_YEAR = "modelYear";
	public static final String ATTR_PLANT_CODE = "plantCode";
	public static final String ATTR_PLANT_NAME = "plantName";

	public static final String ATTR_CHILD_PBS = "childPBS";
	public static final String ATTR_PARENT_PBS = "parentPBS";

	/**
	 * Property key whose value is the path of the required attributes file, checked for existence
	 * at startup and passed to the attribute validator.
	 */
	public static final String REQ_ATTR_FILE = "requiredattributes";

	// Suppress default constructor for noninstantiability
	private Consts() {
		// Throwing here also blocks instantiation through reflection, which the private modifier
		// alone would not prevent.
		throw new AssertionError("Sorry, No instances for you!");	
	}
	
}
