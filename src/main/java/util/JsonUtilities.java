package util;

import com.fasterxml.jackson.core.PrettyPrinter;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the containers of the componentsMap node of the BOM json files.
 */
public class JsonUtilities {
    private static final Logger logger = LogManager.getLogger(JsonUtilities.class);
    private static final ObjectMapper mapper = new ObjectMapper();

    private JsonUtilities() {
        throw new AssertionError("No instances for you!");
    }

    /**
     * @param file the json file
     * @param nodeName the container within the componentsMap node
     * @return the container node, a missing node (no elements) when absent
     * @throws IOException
     */
    public static JsonNode getComponentsMapNode(String file, String nodeName) throws IOException {
        // path() never returns null, so a missing componentsMap or container gives a missing node
        // that iterates as empty. An unreadable file or malformed json throws IOException instead.
        return mapper.readTree(new File(file)).path("componentsMap").path(nodeName);
    }

    /**
     * @param node
     * @param name the attribute name
     * @param isRef a reference may be empty - absent references are returned as ""
     * @return the text value of the attribute
     */
    public static String getTextValue(JsonNode node, String name, boolean isRef) {
        // get() returns null for an absent attribute. An explicit json null is treated the same
        // way.
        JsonNode value = node.get(name);
        if (value == null || value.isNull()) {
            return isRef ? "" : null;
        }
        // Numbers and booleans come back as their text. Object and array values give "".
        return value.asText();
    }

    /**
     * @param independentFile
     * @return the effect points with the UniqueId as key
     * @throws IOException
     */
    public static Map<String, JsonNode> getEffectiveInOutReferences(String independentFile) throws IOException {
        Map<String, JsonNode> map = new LinkedHashMap<>();
        // fields() walks the container's members in file order, so the map keeps that order. A
        // container that is an array yields no fields at all.
        Iterator<Map.Entry<String, JsonNode>> fields = getComponentsMapNode(independentFile, "effectPointContainer").fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> e = fields.next();
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    /**
     * @param independentFile
     * @return the progCode of each program with its UniqueId, in file order
     * @throws IOException
     */
    public static Map<String, String> getProgramList(String independentFile) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        // Iterating a node visits its member values. A repeated progCode keeps its first position
        // but takes the last UniqueId.
        for (JsonNode node : getComponentsMapNode(independentFile, "programContainer")) {
            map.put(getTextValue(node, "progCode", false), getTextValue(node, "UniqueId", false));
        }
        return map;
    }

    /**
     * @param programFile
     * @param effectPoints the effect points with the UniqueId as key
     * @return the partRef of each usage with the productCode of its effectInRef, empty if the file cannot be read
     */
    public static Map<String, String> mapPartRefEffectInRefToProductCode(String programFile,
            Map<String, JsonNode> effectPoints) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            for (JsonNode usage : getComponentsMapNode(programFile, "usageContainer")) {
                // A usage whose effectInRef matches no key in effectPoints is left out of the map.
                JsonNode effectPoint = effectPoints.get(getTextValue(usage, "effectInRef", true));
                if (effectPoint != null) {
                    // A repeated partRef keeps the productCode of the last matching usage.
                    map.put(getTextValue(usage, "partRef", true), getTextValue(effectPoint, "productCode", false));
                }
            }
        } catch (IOException e) {
            // Only reading the file can throw, so no entries have been added when this runs and
            // the map is empty.
            logger.error(e);
        }
        return map;
    }

    public static PrettyPrinter getPrettyPrinter(String indent) {
        // Only object members use this indent, always with a LF line end. Arrays keep the default
        // printer layout.
        return new DefaultPrettyPrinter().withObjectIndenter(new DefaultIndenter(indent, DefaultIndenter.SYS_LF));
    }
}
