package userstories;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.PropertiesManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.AllPartsIdList;
import util.JsonUtilities;
import util.NextAssembly;
import util.Utilities;

/**
 * Search the PartId's listed in BOMJson_AllParts.json to determine the partIds
 * that are referenced by the BOM program files or the NextAssemblyJsonFile, and
 * save the results to whereUsed.csv
 */
public class US1053111
{
    private static final Logger logger = LogManager.getLogger(US1053111.class);

    private static final int DUMP_IF_SIZE = 1000000;    //minimum number of entries required to dump the resultsList to the output file
    private static final String OUTPUT_FNAME = "whereUsed.csv"; //file to contain the results from this process

    private final int resultsLimit;     //number of results to save before breaking
    private int processedCount = 0;     //number of results that have been saved to file these records are removed from the resultsList at the time of the save
    private int programCount = 0;       //number of Program Files that were processed in order to complete this process
    private long fileDate = 0l;         //date of the BOMJson_Independent.json file is assigned to the output file (whereUsed.csv)
    private NumberFormat numberFormater = NumberFormat.getInstance();

    private JsonFactory factory;

    /* Item: 0=progCode,1=usageId,2=partId,3=prefix,4=base,5=suffix,6=plantList,7=modelYearList,8=replacedByRef,9=replacesRef */
    private List<byte[]> resultsList;           //The search results, added to this list and then saved to the OUTPUT_FNAME file at the set DUMP_IF_SIZE limit */
    private List<String> notFoundList;       //List of programCodes whose json files don't exist */
    private Map<String, byte[]> plantContainerMap;         //Plant Codes and names with the PlantRef as key */
    private Map<String, LinkedHashMap<String, JsonNode>> programContainerMap;    //Program Codes, ProductRef's, PlantRef's and ModelYear's with the ProgramRef as key */
    private Map<String, LinkedHashMap<String, byte[]>> bomPartContainerMap;      //Generic Part list each Program file with the PartRef as key - cleared with every new program file */
    private Map<String, LinkedHashMap<String, byte[]>> bomUsageContainerMap;     //Part Usage list each Program file with the UsageId as key - cleared with every new program file */
    private List<String> programFilesList;
    private String srcFile;

    /* key=partId and value=PBS */
    private Map<String, String> allPartsIdList = new HashMap<>();

    /**
     * The first dump truncates any whereUsed.csv from an earlier run. dumpResultsContainer then
     * switches this to APPEND so later dumps add to the same file.
     */
    private StandardOpenOption appendToFile = StandardOpenOption.TRUNCATE_EXISTING;
    private String resultsFile;
    private List<String> dataSourceFiles = null;   //json source files not yet processed

    public US1053111( int limit ) throws IOException
    {
        // A limit of zero or less disables the cut-off, since both limit checks require
        // resultsLimit > 0.
        resultsLimit = limit;
        resultsFile = PropertiesManager.getProperty( "resultsdir" ) + File.separator + OUTPUT_FNAME;    //to be called later, the output file does not yet exist
        factory = new JsonFactory();
        new ObjectMapper( factory );

        plantContainerMap = new LinkedHashMap<>();
        programContainerMap = new LinkedHashMap<>();
        bomPartContainerMap = new LinkedHashMap<>();
        bomUsageContainerMap = new LinkedHashMap<>();
        programFilesList = new ArrayList<>();
        resultsList = new ArrayList<>();
        notFoundList = new ArrayList<>();

        //the last modified date of the output file is set to the last modified date of the source file
        srcFile = PropertiesManager.getProperty( "datadir" ) + File.separator + "BOMJson_Independent.json";
        // File.lastModified returns 0 when the file does not exist, so the output file would then
        // be stamped with the epoch.
        fileDate = new File( srcFile ).lastModified();

        // dataSourceFiles starts as every .json file in the data directory and shrinks as files
        // are processed. Whatever remains at the end is reported as unreferenced.
        getDirectoryListing();
    }

    /**
     * The main starting point for the process, extracts usage data from the
     * NextAssemblyJsonFile, BOMJson_AllParts and all Program files and outputs
     * a comma separated (csv) file
     *
     * @throws IOException if a read or write error occurs
     */
    public void findWhereUsed() throws IOException
    {
        // The header row is always the first entry, so the limit checks subtract one from
        // resultsList.size() to leave it out, and processedCount includes it.
        resultsList.add( "progCode,usageId,partId,prefix,base,suffix,plantList,modelYearList,replacedByRef,replacesRef".getBytes() );

        loadAllParts();    //fills a map of partId with the part PBS
        // This must run while srcFile still names BOMJson_Independent.json (set in the
        // constructor), because processProgramList later points srcFile at each program file. It
        // also fills programFilesList, which processProgramList iterates.
        getProgramContainer( "programContainer" );    //fills a map of programCodes referencing plantRef, modelYears and ProductRef
        // This also reads srcFile, so it must stay ahead of processProgramList.
        getPlantContainer( "plantContainer" );    //fills a map of plantCodes referencing their common name
        // This runs after loadAllParts because it reads allPartsIdList, and any part it matches is
        // removed there before the program files are searched.
        processNextAssembly();  //fill the resultsList with partIds whose usageId's are associated with NextAssemblyJson file 
        processProgramList();   //fills the resultsList from the BOM program files
        // Whatever is left in allPartsIdList at this point is reported as unreferenced, so this
        // step must come last.
        saveResults();
    }

    /**
     * Creates a list of the json source files in the data directory and
     * excludes the non BOM files listed in the nonbomfiles property. Files
     * remaining in the list after all programs are processed are reported as
     * not processed.
     *
     * @throws IOException
     */
    private void getDirectoryListing() throws IOException
    {
        dataSourceFiles = new ArrayList<>();
        Path path = Paths.get( PropertiesManager.getProperty( "datadir" ) + File.separator );
        try (
                DirectoryStream<Path> stream = Files.newDirectoryStream( path ))
        {
            for (Path entry : stream)
            {
                // Only regular files ending in .json are kept, and only by file name, so the
                // removals below must use bare names.
                if (entry.toFile().isFile() && entry.getFileName().toString().endsWith( ".json" ))
                {
                    dataSourceFiles.add( entry.getFileName().toString() );
                }
            }
        }
        /* omit the following files in the search list */
        String csvlist = PropertiesManager.getProperty( "nonbomfiles" );    //only store the files which will be searched for
        // The split allows spaces around the commas, so "AllParts, Independent" gives [AllParts,
        // Independent], which removes BOMJson_AllParts.json and BOMJson_Independent.json.
        List<String> userlist = Arrays.asList( csvlist.split( "\\s*,\\s*" ) );
        userlist.forEach( f ->
        {
            dataSourceFiles.remove( "BOMJson_" + f + ".json" );
        } );
        logger.debug( "nonBomFiles: " + userlist );
    }

    /**
     * Loads the partList container from the BOMJson_AllParts.json file so that
     * any part Id not referenced in the Program source files will be reported
     * out. Adds a list of partID's to the results list which have multiple or
     * duplicate Pbs references.
     *
     */
    private void loadAllParts() throws IOException
    {
        long start = System.currentTimeMillis();
        List<byte[]> multiRefList;
        try
        {
            /* key=partId and value=PBS */
            logger.info( "Loading All partid list" );
            allPartsIdList = AllPartsIdList.getPartIdsAndPbs( PropertiesManager.getProperty( "datadir" ) + File.separator + "BOMJson_AllParts.json" );
            /* partIds with multiple PBS references and PBS's with multiple partIds are added to the results */
            multiRefList = AllPartsIdList.getMultiPartIds();
            if (!multiRefList.isEmpty())
            {
                resultsList.addAll( multiRefList );
                logger.warn( "Found " + numberFormater.format( multiRefList.size() ) + " PrartId's with multiple PBS references in the All parts file" );
            }
            multiRefList = AllPartsIdList.getMultiPBS( allPartsIdList );
            if (!multiRefList.isEmpty())
            {
                resultsList.addAll( multiRefList );
                logger.warn( "Found " + numberFormater.format( multiRefList.size() ) + " PBS's with multiple partId references in the All parts file" );
            }
        } catch (IOException e)
        {
            // A read failure is only logged. allPartsIdList then keeps its empty map, and the run
            // goes on with no parts to report as unreferenced.
            logger.error( e );
        }
        long end = System.currentTimeMillis();
        logger.info( "Loaded All partId's " + Utilities.formatRuntime( end - start ) );
    }

    /**
     * Iterate through the list of Program files and process each part Id
     * contained therein. Capture the general part, usage and program information
     * referenced by the Part Id and remove the Part Id from the allPartsId list.
     * Break from the loop if the where used results list size reached a user
     * specified limit.
     *
     * @throws IOException
     */
    private void processProgramList() throws IOException
    {
        // Sorting fixes the processing order, so the point where the limit stops the loop is the
        // same from run to run.
        Collections.sort( programFilesList );   //sort the filename list
        logger.info( "Processing Expected program files: " + numberFormater.format( programFilesList.size() ) );
        for (String program : programFilesList)
        {
            String fname = "BOMJson_" + program + ".json";  //prefix the program CODE with filename prefix and extension
            /* remove the program file from the list of unprocessed source files */
            dataSourceFiles.remove( fname );
            // getBomPartContainer and getBomUsageContainer both read srcFile, so it has to be set
            // to this program's file before they are called.
            srcFile = PropertiesManager.getProperty( "datadir" ) + File.separator + fname;
            if (new File( srcFile ).exists())
            {
                logger.info( fname );
                getBomPartContainer( "partContainer" );    //fills a map of Generic partId entries ( including the usageRefId and progRefID ) for one BOM Program
                getBomUsageContainer( "usageContainer" );  //fills a map of UsageIds with attrMap entries of [PartRef], [ProgramRef], [ReplacedByRef] and [ReplacesRef]
                processResults();   //the main process - combines data from the previous steps to format and save results
                programCount++;

                /* Save the results if the number of entries reached a minimum threshold */
                if (resultsList.size() >= DUMP_IF_SIZE)
                {
                    dumpResultsContainer();
                }
            } else
            {
                logger.debug( "File Not Found: " + srcFile );
                // Missing program files are recorded here so saveResults can label their leftover
                // parts "File Not Found" instead of "No Part Usage Found".
                notFoundList.add( program );
            }
            /* break if the number of results reached the limit */
            if ((resultsLimit > 0) && ((resultsList.size() - 1) >= resultsLimit))
            {
                // This check repeats the one in processResults, which only returns from that
                // method. The loop has to stop here as well.
                logger.info( "The process has been limited to the first " + numberFormater.format( resultsLimit ) + " items" );
                break;
            }
        }
        if (!dataSourceFiles.isEmpty())
        {
            logger.warn( "Not all BOMJson source file were processed: " + dataSourceFiles.toString() );
            //Create a results entry for non processed program files
            dataSourceFiles.stream().forEach( path ->
            {
                StringBuilder s = new StringBuilder();
                s.append( path ).append( "," );
                s.append( "Program Not Referenced" ).append( "," );
                s.append( "Not Found in the " ).append( "BOMJson_Independent.json" ).append( " File" );
                resultsList.add( s.toString().getBytes() );
            } );
        }
        logger.info( "Processed " + numberFormater.format( programCount ) + " program files out of " + numberFormater.format( programFilesList.size() )
                + " defined in the " + "BOMJson_Independent.json" + " file" );
    }

    /**
     * extract all Parts referenced in the NextAssemblyJsonFile and add to the
     * resultsList, the matched partIds are removed from the allPartsIdList
     *
     * @throws IOException
     */
    private void processNextAssembly() throws IOException
    {
        long start = System.currentTimeMillis();
        /* Preprocess AllPartsId Map - inverse key/value to search for the PBS values of the NextAssembly file */
        Map<String, List<String>> mapInversed
                = allPartsIdList.entrySet().stream().collect( Collectors.groupingBy( Map.Entry::getValue, Collectors.mapping( Map.Entry::getKey, Collectors.toList() ) ) );
        /* extract all child PBS values of the NextAssembly Json file and loop through their partIds ( key="PBS", value=list of partIds ) */
        String naf = PropertiesManager.getProperty( "datadir" ) + File.separator + "NextAssemblyJsonFile.json";
        logger.debug( "processNextAssembly: " + naf );
        Map<String, byte[]> nam = NextAssembly.getChildPbs( naf );
        // The file is removed so it is not reported as an unreferenced source file.
        dataSourceFiles.remove( "NextAssemblyJsonFile.json" );    //processed here, not a program file
        logger.info( numberFormater.format( nam.size() ) + " items in the " + "NextAssemblyJsonFile.json" );
        List<byte[]> nextAssemblyList = new ArrayList<>();   //temporary container to hold the results from this method 

        nam.keySet().stream().forEach( childPbs ->
        {
            // mapInversed groups partIds by PBS. For example, {P1=X, P2=X, P3=Y} becomes
            // {X=[P1,P2], Y=[P3]}, so one child PBS can match several partIds. A PBS not found in
            // AllParts gives null and is skipped.
            List<String> partIds = mapInversed.get( childPbs );
            if (partIds != null)
            {
                partIds.forEach( partId ->
                {
                    // Removal marks the part as used, so saveResults will not list it. mapInversed
                    // is a separate map built beforehand, so removing here does not disturb the
                    // lookup.
                    allPartsIdList.remove( partId );
                    // Row layout: NextAssembly,<child PBS>,<partId>, then the PBS in CSV form.
                    String nau = "NextAssembly," + childPbs + "," + partId + "," + AllPartsIdList.getCsvPbs( childPbs );
                    nextAssemblyList.add( nau.getBytes() );
                } );
            }
        } );
        resultsList.addAll( nextAssemblyList );
        long end = System.currentTimeMillis();
        logger.info( numberFormater.format( nextAssemblyList.size() ) + " NextAssemblies referenced by " + "BOMJson_AllParts.json" );
        logger.info( "processNextAssembly: " + Utilities.formatRuntime( end - start ) );
    }

    /**
     * The last step in the process - All remaining partId list items are written
     * to a file - this list represents all items which were                   
     * never referenced by any Program source file or were not appearing in the
     * NextAssemblyJsonFile - The PBS value is also saved to the Output file
     *
     * @throws IOException if the whereUsed.csv cannot be written
     */
    private void saveResults() throws IOException
    {
        /* Dump to ensure we don't max out the size limit and provide some space for remaining results */
        if (allPartsIdList.size() > (DUMP_IF_SIZE / 100))
        {
            // This flushes first when more than 10,000 (DUMP_IF_SIZE / 100) unreferenced parts
            // remain, so the rows added below start from an emptied list.
            dumpResultsContainer();
        }
        Set<String> allpartskeys = allPartsIdList.keySet();

        StringBuilder sb = new StringBuilder();
        logger.info( "Storing Results" );
        for (String partId : allpartskeys)
        {
            String progRef = AllPartsIdList.getProgramRefForPartId( partId );
            if (progRef == null)
            {
                /* putting something on the line with missing Program Code points to indeterminate condition! */
                sb.append( "n/a" ).append( "," );
                sb.append( "BOMJson_AllParts.json" + " missing programRef attribute" ).append( "," );
            } else
            {
                String progcode = programContainerMap.get( progRef ).get( "progCode" ).textValue();
                String fname = "BOMJson_" + progcode + ".json";
                sb.append( progcode ).append( "," );
                // This tells apart a program whose file was missing from one whose file was read
                // but never used this part.
                if (notFoundList.contains( progcode ))
                {
                    sb.append( fname + " File Not Found" ).append( "," );
                } else
                {
                    sb.append( fname + " No Part Usage Found" ).append( "," );
                }
            }
            sb.append( partId ).append( "," );
            sb.append( AllPartsIdList.getCsvPbs( allPartsIdList.get( partId ) ) );
            resultsList.add( sb.toString().getBytes() );
            // The builder is reused for every part, so it is emptied after each row.
            sb.delete( 0, sb.length() );
        }
        // The dump always runs, even with an empty list. CREATE makes sure the file exists before
        // its time is set below.
        dumpResultsContainer();
        /* set the output file last modified attribute to that of the source file, we ignore the NextAssembly Date */
        Path path = Paths.get( resultsFile );
        // fileDate is in milliseconds, which is why the unit is stated explicitly.
        FileTime ft = FileTime.from( fileDate, TimeUnit.MILLISECONDS );
        Files.setLastModifiedTime( path, ft );

        logger.info( numberFormater.format( allPartsIdList.size() ) + " Parts in " + "BOMJson_AllParts.json" + " not referenced/used by "
                + numberFormater.format( programCount ) + " programs processed or NextAssemblyJsonFile" );
        // This count includes the header row.
        logger.info( numberFormater.format( processedCount ) + " Results Saved to: " + resultsFile );
    }

    /**
     * Send the results container to whereUsed.csv file and clear the list for
     * reuse
     *
     * @throws IOException
     */
    private void dumpResultsContainer() throws IOException
    {
        logger.debug( "Saving {} results", numberFormater.format( resultsList.size() ) );
        processedCount += resultsList.size();
        // Only the first call truncates an existing file; every later call appends. One instance
        // therefore writes one continuous file per run.
        Path path = Paths.get( resultsFile );
        try (
                PrintWriter pw = new PrintWriter( Files.newBufferedWriter( path, StandardCharsets.UTF_8, StandardOpenOption.CREATE, appendToFile ) ))
        {
            resultsList.forEach( name ->
            {
                pw.write( Utilities.bytesToString( name ) );
                // Rows end in "\n" on every platform.
                pw.write( "\n" );
            } );
        }
        appendToFile = StandardOpenOption.APPEND;
        // Clearing the list lets memory be reused. It also means the limit checks only see rows
        // added since the last dump.
        resultsList.clear();
    }

    /**
     * The most intensive part of the process is done in this method - Iterate
     * through each usageId of the current program file, combine the usage,
     * part, program and plant data into a results line and remove the
     * referenced partId from the allPartsIdList
     */
    private void processResults()
    {
        logger.debug( "Processing " + numberFormater.format( bomUsageContainerMap.size() ) + " Usage Id's" );
        logger.debug( "Processing " + numberFormater.format( bomPartContainerMap.size() ) + " Part Id's" );
        // The LinkedHashMap keeps insertion order, so rows come out in the order the usages appear
        // in the program file.
        Iterator<String> keys = bomUsageContainerMap.keySet().iterator();

        /* Item: 0=progCode,1=usageId,2=partId,3=prefix,4=base,5=suffix,6=plantList,7=modelYearList,8=replacedByRef,9=replacesRef */
        StringBuilder results = new StringBuilder();
        StringBuilder tmpStr = new StringBuilder();
        String usageId = null;
        String partRef = null;
        String progCode = null;
        while (keys.hasNext())
        {
            usageId = keys.next();
            HashMap<String, byte[]> usages = bomUsageContainerMap.get( usageId );
            partRef = Utilities.bytesToString( usages.get( "partRef" ) );

            try
            {
                HashMap<String, byte[]> partList = bomPartContainerMap.get( partRef );
                String programRef = Utilities.bytesToString( usages.get( "programRef" ) );
                HashMap<String, JsonNode> programList = programContainerMap.get( programRef );

                tmpStr.delete( 0, tmpStr.length() );
                JsonNode plantRef = programList.get( "plantRef" );
                progCode = programList.get( "progCode" ).asText();
                Iterator<JsonNode> elements = plantRef.elements();
                // Each plant is added as "|code~name", and substring(1) then drops the leading
                // bar. For example, "|A~X|B~Y" becomes "A~X|B~Y". An empty plantRef leaves nothing
                // to cut, so substring throws and the usage goes to the ERROR row.
                while (elements.hasNext())
                {
                    tmpStr.append( "|" ).append( Utilities.bytesToString( plantContainerMap.get( elements.next().asText() ) ) );
                }
                /* create a delimited list of plant codes referenced by each program */
                String plantList = tmpStr.substring( 1 );

                tmpStr.delete( 0, tmpStr.length() );
                JsonNode modelYears = programList.get( "modelYear" );
                elements = modelYears.elements();
                // Model years are joined with "~" in the same way. For example, "~2005~2006"
                // becomes "2005~2006". An empty list throws here too.
                while (elements.hasNext())
                {
                    tmpStr.append( "~" ).append( elements.next().asText() );
                }
                /* create a delimited list of modelYears referenced by each program */
                String modelYearList = tmpStr.substring( 1 );

                String partId = Utilities.bytesToString( partList.get( "partId" ) );
                String prefix = Utilities.bytesToString( partList.get( "prefix" ) );
                String base = Utilities.bytesToString( partList.get( "base" ) );
                String suffix = Utilities.bytesToString( partList.get( "suffix" ) );

                results.append( progCode );
                results.append( "," ).append( usageId );
                results.append( "," ).append( partId );
                results.append( "," ).append( prefix );
                results.append( "," ).append( base );
                results.append( "," ).append( suffix );
                results.append( "," ).append( plantList );
                results.append( "," ).append( modelYearList );
                results.append( "," ).append( Utilities.bytesToString( usages.get( "replacedByRef" ) ) );
                results.append( "," ).append( Utilities.bytesToString( usages.get( "replacesRef" ) ) );
                resultsList.add( results.toString().getBytes() );   //add results to the list container
                // A part counts as referenced once any usage produces a row for it.
                allPartsIdList.remove( partId );    //update the partId list - remove referenced lines
                /* break if the number of results reached the limit */
                if ((resultsLimit > 0) && ((resultsList.size() - 1) >= resultsLimit))
                {
                    // This only leaves the usage loop; processProgramList repeats the check to
                    // stop reading further files.
                    return;
                }
            } catch (Exception e)
            {
                // Any failure in this usage, such as a partRef missing from this file's part
                // container, is written as a row "progCode,usageId,ERROR,<exception>" instead of
                // stopping the run.
                logger.error( "Error processing partRef " + partRef + " for usageId " + usageId + " - " + e );
                results.append( progCode ).append( "," );
                results.append( usageId ).append( "," );
                results.append( "ERROR" ).append( "," );
                results.append( e );
                resultsList.add( results.toString().getBytes() );
            }
            // The builder is reset after both success and error rows, so the next usage starts
            // empty.
            results.delete( 0, results.length() );
        }
    }

    /**
     * All Plants used to manufacture Programs and the name associated with the
     * Plant code
     *
     * @param nodeName the name of the Node to retrieve
     *
     * @throws IOException
     */
    private void getPlantContainer( String nodeName ) throws IOException
    {
        long start = System.currentTimeMillis();
        JsonNode plantNode = JsonUtilities.getComponentsMapNode( srcFile, nodeName );
        logger.debug( "Mapping Plant Container Attributes" );

        StringBuilder sb = new StringBuilder();
        // Each plant is stored under its UniqueId as "plantCode~plantName" bytes. A repeated
        // UniqueId replaces the earlier entry.
        for (JsonNode node : plantNode)
        {
            String id = JsonUtilities.getTextValue( node, "UniqueId", false );
            String plantCode = JsonUtilities.getTextValue( node, "plantCode", false );
            String plantName = JsonUtilities.getTextValue( node, "plantName", false );
            sb.append( plantCode ).append( "~" ).append( plantName );
            plantContainerMap.put( id, Utilities.getBytes( sb.toString() ) );
            logger.trace( id + ": " + sb.toString() );
            sb.delete( 0, sb.length() );
        }
        long end = System.currentTimeMillis();
        logger.info( numberFormater.format( plantContainerMap.size() ) + " Plants Identified in " + Utilities.formatRuntime( end - start ) );
    }

    /**
     * The Program attributes required for each Part File. Stored each program
     * with the UniqueId as the key of the container map
     *
     * @param nodeName the name of the Node to retrieve
     *
     * @throws IOException
     */
    private void getProgramContainer( String nodeName ) throws IOException
    {
        /*
        <key>5F4A3U81AH<key><string>progCode<string><data>XA<data>
        <key>5F4A3U81AH<key><string>productRef<string><data>D_100159930<data>
        <key>5F4A3U81AH<key><string>plantRef<string><array>
            <string>C_100070550<string>
            <string>C_100070552<string>
            <string>C_100070553<string>
            <string>C_100070555<string>
            <string>C_100070562<string>
        <array>
        <key>5F4A3U81AH<key><string>modelYear<string><array>
            <string>2005<string>
            <string>2006<string>
            <string>2007<string>
            <string>2008<string>
            <string>2009<string>
            <string>2010<string>
            <string>2011<string>
            <string>2012<string>
            <string>2013<string>
            <string>2014<string>
        <array> 
         */
        long start = System.currentTimeMillis();
        JsonNode programNode = JsonUtilities.getComponentsMapNode( srcFile, nodeName );
        logger.debug( "Mapping Program Container Attributes" );

        for (JsonNode node : programNode)
        {
            LinkedHashMap<String, JsonNode> attrMap = new LinkedHashMap<>( 4 );
            String id = JsonUtilities.getTextValue( node, "UniqueId", false );
            // path() returns a missing node instead of null when the field is absent, so asText
            // gives "" and the program name becomes "BOMJson_.json".
            JsonNode progCode = node.path( "progCode" );
            attrMap.put( "progCode", progCode );    //contains a string or byte value
            attrMap.put( "productRef", node.path( "productRef" ) );
            attrMap.put( "plantRef", node.path( "plantRef" ) );
            attrMap.put( "modelYear", node.path( "modelYear" ) );
            programContainerMap.put( id, attrMap );

            // One entry is added per program node, so a progCode shared by several programs
            // appears, and is processed, more than once.
            programFilesList.add( progCode.asText() );
        }
        long end = System.currentTimeMillis();
        logger.info( numberFormater.format( programFilesList.size() ) + " Programs Identified in " + Utilities.formatRuntime( end - start ) );
    }

    /**
     * The Generic Part attributes of a specified node of the Program file
     *
     * @param nodeName the name of the Node to retrieve
     *
     * @throws IOException
     */
    private void getBomPartContainer( String nodeName ) throws IOException
    {
        /*
         <key>3B4PE6PT1V<key><string>partId<string><data>594866<data> //key is the UniqueId
         <key>3B4PE6PT1V<key><string>base<string><data>559373<data>
         <key>3B4PE6PT1V<key><string>suffix<string><data>A18<data>
         <key>3B4PE6PT1V<key><string>prefix<string><data>04851<data>
         <key>3B4PE6PT1V<key><string>programRef<string><data>709110888<data>
         */
        bomPartContainerMap.clear();

        long start = System.currentTimeMillis();
        // The map was cleared above, so lookups in processResults only find parts from the current
        // program file.
        JsonNode programNode = JsonUtilities.getComponentsMapNode( srcFile, nodeName );

        for (JsonNode node : programNode)
        {
            LinkedHashMap<String, byte[]> attrMap = new LinkedHashMap<>( 5 );
            String id = JsonUtilities.getTextValue( node, "UniqueId", false );
            attrMap.put( "programRef", Utilities.getBytes( JsonUtilities.getTextValue( node, "programRef", true ) ) );
            attrMap.put( "partId", Utilities.getBytes( JsonUtilities.getTextValue( node, "partId", false ) ) );
            attrMap.put( "prefix", Utilities.getBytes( JsonUtilities.getTextValue( node, "prefix", false ) ) );
            attrMap.put( "base", Utilities.getBytes( JsonUtilities.getTextValue( node, "base", false ) ) );
            attrMap.put( "suffix", Utilities.getBytes( JsonUtilities.getTextValue( node, "suffix", false ) ) );
            // The map is keyed by UniqueId, which is the value that usageContainer entries carry
            // as partRef.
            bomPartContainerMap.put( id, attrMap );
        }
        long end = System.currentTimeMillis();
        logger.trace( numberFormater.format( bomPartContainerMap.size() ) + " Programs Parts Identified in " + Utilities.formatRuntime( end - start ) );
    }

    /**
     * The partRef Usage details for a specified node of the Program file
     *
     * @param nodeName the name of the Node to retrieve
     *
     * @throws IOException
     */
    private void getBomUsageContainer( String nodeName ) throws IOException
    {
        /*
        <key>37UKK7MH5W<key><string>usageId<string><data>260748<data>
        <key>37UKK7MH5W<key><string>partRef<string><data>428394659<data>
        <key>37UKK7MH5W<key><string>programRef<string><data>5F4A3U81AH<data>
        <key>37UKK7MH5W<key><string>replacedByRef<string><data><data>
        <key>37UKK7MH5W<key><string>replacesRef<string><data><data>
         */
        long start = System.currentTimeMillis();
        // The map is cleared per program, so usages from earlier files are never processed again.
        bomUsageContainerMap.clear();
        JsonNode programNode = JsonUtilities.getComponentsMapNode( srcFile, nodeName );

        for (JsonNode node : programNode)
        {
            String usageId = JsonUtilities.getTextValue( node, "usageId", false );
            LinkedHashMap<String, byte[]> attrMap = new LinkedHashMap<>( 4 );
            /* usageId is the key */
            attrMap.put( "partRef", Utilities.getBytes( JsonUtilities.getTextValue( node, "partRef", true ) ) );
            attrMap.put( "programRef", Utilities.getBytes( JsonUtilities.getTextValue( node, "programRef", true ) ) );
            attrMap.put( "replacedByRef", Utilities.getBytes( JsonUtilities.getTextValue( node, "replacedByRef", true ) ) );
            attrMap.put( "replacesRef", Utilities.getBytes( JsonUtilities.getTextValue( node, "replacesRef", true ) ) );
            // The map is keyed by usageId, not UniqueId. A repeated usageId keeps only the last
            // entry.
            bomUsageContainerMap.put( usageId, attrMap );
        }
        long end = System.currentTimeMillis();
        logger.trace( numberFormater.format( bomUsageContainerMap.size() ) + " Program Usages Identified in " + Utilities.formatRuntime( end - start ) );
    }

}
