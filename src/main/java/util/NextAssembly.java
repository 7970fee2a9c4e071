package util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The <b>NextAssembly</b> class provides a method that can extract the parent and child PBS
 * via a streaming approach based upon a JSON file.
 * <p>
 * This class is intended to provide a means of building the parent-child next-assembly cross reference
 * file as needed.
 *
 */
public class NextAssembly {
    private NextAssembly() {
        throw new AssertionError("No instances for you!");
    }
    
    /**
     * Maps each childPBS to its parentPBS bytes (platform charset) in file order; a repeated child
     * keeps the last parent, and a missing parentPBS throws NullPointerException.
     */
    public static Map<String, byte[]> getChildPbs(String pathFilename) throws IOException {
        Map<String, byte[]> map = new LinkedHashMap<>();

        JsonFactory factory = new JsonFactory();
        // Registers the mapper as the factory's codec, which readValueAsTree needs.
        new ObjectMapper(factory);
        try (JsonParser parser = factory.createParser(new File(pathFilename))) {
            JsonToken token = parser.nextToken();
            if (token != JsonToken.START_OBJECT) {
                throw new JsonParseException(parser, "Invalid Json file - root should be object!");
            }

            // Steps past the root's first field name and the start of its value, so the loop sees
            // the entries inside it.
            parser.nextToken(); // start object {
            parser.nextToken(); // field name
            // while we know the node children are object types, we use parser verses treeModel for less memory
            while ((token = parser.nextToken()) != null) {
                if (JsonToken.START_OBJECT.equals(token)) {
                    JsonNode node = parser.readValueAsTree();
                    String parent = node.path("parentPBS").textValue();
                    String child = node.path("childPBS").textValue();
                    map.put(child, parent.getBytes());
                }
            }
        }

        return map;
    }
}
