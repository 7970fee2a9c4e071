package userstories;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.PropertiesManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks that every object of a json file holds each of the required
 * attributes and reports the objects that lack one.
 */
public class ValidateRequiredAttributes
{
    private static final Logger logger = LogManager.getLogger( ValidateRequiredAttributes.class );

    private static int depthToObjects = 1;    //levels below the container node where the objects to check stand

    private final List<String> requiredAttributes = new ArrayList<>();
    private final String feature;
    private final String userstory;
    private int objectCount;
    private List<String> findings;

    /**
     * @param requiredAttributesFile the required attribute names, one a line
     * @param feature
     * @param userstory
     *
     * @throws IOException if the required attributes file cannot be read
     */
    public ValidateRequiredAttributes( String requiredAttributesFile, String feature, String userstory ) throws IOException
    {
        for (String line : Files.readAllLines( Paths.get( requiredAttributesFile ), StandardCharsets.UTF_8 ))
        {
            if (!line.trim().isEmpty())
            {
                requiredAttributes.add( line.trim() );
            }
        }
        this.feature = feature;
        this.userstory = userstory;
    }

    public static void setDepthToObjects( int depth )
    {
        depthToObjects = depth;
    }

    /**
     * Validates the objects of the container node (property containername) of
     * each file and writes the findings to the report file
     *
     * @throws IOException if a file cannot be read or the report written
     */
    public void validateProgramData( String reportFile, List<String> files, String featureVersion ) throws IOException
    {
        objectCount = 0;
        findings = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        String containerName = PropertiesManager.getProperty( "containername" );
        for (String file : files)
        {
            logger.info( "Validating required attributes " + requiredAttributes + " of " + file );
            validateObjects( file, null, mapper.readTree( new File( file ) ).path( containerName ), depthToObjects );
        }
        try (PrintWriter pw = new PrintWriter( Files.newBufferedWriter( Paths.get( reportFile ), StandardCharsets.UTF_8 ) ))
        {
            pw.println( feature );
            pw.println( userstory );
            pw.println( "feature version#: " + featureVersion );
            findings.forEach( pw::println );
            pw.println( "Objects checked: " + objectCount );
            pw.println( findings.isEmpty() ? "No missing required attributes found" : "Missing required attributes: " + findings.size() );
        }
        logger.info( objectCount + " objects checked, " + findings.size() + " missing required attributes, report: " + reportFile );
    }

    private void validateObjects( String file, String key, JsonNode node, int depth )
    {
        if (depth == 0)
        {
            objectCount++;
            for (String attr : requiredAttributes)
            {
                if (!node.has( attr ))
                {
                    findings.add( file + "," + key + ",missing required attribute " + attr );
                }
            }
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext())
        {
            Map.Entry<String, JsonNode> e = fields.next();
            validateObjects( file, e.getKey(), e.getValue(), depth - 1 );
        }
    }
}
