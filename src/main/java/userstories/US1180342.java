package userstories;

import io.PropertiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates the attributes of a NextAssembly json file against a required
 * attributes list and writes the results to a report file.
 */
public class US1180342
{

    private String featureVersion;
    private String feature;
    private String userstory;

    public US1180342( String featureVer, String feature, String userstory )
    {
        featureVersion = featureVer;
        this.feature = feature;
        this.userstory = userstory;
    }

    /**
     * Validates source Json file attributes against a specified requirements
     * attribute list
     *
     * @param reqAttributes the list which contains the required attributes
     * @param nextAssemblyFileName the source file to validate
     * @param reportFileName the output file to write the results
     *
     * @throws IOException if either the source or attribute files cannot be
     * located
     */
    public void validate( String reqAttributes, String nextAssemblyFileName, String reportFileName ) throws IOException
    {

        /* the file to validate - set object depth for node traversal to Component Level */
        List<String> programList = new ArrayList<>( 1 );
        // validateProgramData takes a list of files, so the single NextAssembly file is wrapped in
        // a one-element list.
        programList.add( nextAssemblyFileName );
        ValidateRequiredAttributes validate = new ValidateRequiredAttributes( reqAttributes, feature, userstory );
        // The depth and container name are set before validateProgramData runs, so the traversal
        // uses them. componentsMap is the container it reads.
        ValidateRequiredAttributes.setDepthToObjects( 1 );
        PropertiesManager.setProperty( "containername", "componentsMap" );
        validate.validateProgramData( reportFileName, programList, featureVersion );
    }

}
