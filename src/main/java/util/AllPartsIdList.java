/*
 * Streams a JSON file of part objects with Jackson and collects their ids in file order,
 * optionally with a hyphen-joined PBS string for each id, then turns repeated ids or shared PBS
 * strings into CSV-style byte rows for a cross reference. The static maps multiPartIds and
 * programRefMap hold the results of the most recent parse. getMultiPartIds and
 * getProgramRefForPartId therefore depend on a prior call to getPartIdsOnly or getPartIdsAndPbs,
 * and each new parse replaces what they see. getMultiPBS and getCsvPbs work on the map returned by
 * getPartIdsAndPbs, grouping ids that share a PBS string.
 */
package util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The purpose of this class is for processing the partIds found in a JSON file
 * to aid in building the cross reference file.
 *
 */
public class AllPartsIdList {
    /**
     * Ids seen more than once in the last parse, each mapped to every value seen for it; both
     * parse methods recreate it.
     */
    private static Map<String, List<String>> multiPartIds;
    /**
     * Part id to programRef from the last getPartIdsAndPbs call; getPartIdsOnly leaves it as it
     * was.
     */
    private static Map<String, String> programRefMap;

    private AllPartsIdList() {
        throw new AssertionError("No instances for you!");
    }

    /**
     * Returns each object's field name as a key with a null value, in file order; a repeated name
     * stays one key but is recorded in multiPartIds.
     */
    public static Map<String, String> getPartIdsOnly(String pathFilename) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        multiPartIds = new LinkedHashMap<>();

        JsonFactory factory = new JsonFactory();
        new ObjectMapper(factory);
        try (JsonParser parser = factory.createParser(new File(pathFilename))) {
            JsonToken token = parser.nextToken();
            if (token != JsonToken.START_OBJECT) {
                throw new JsonParseException(parser, "Invalid Json file - root should be object!");
            }

            parser.nextToken(); // start object {
            parser.nextToken(); // field name
                                // while we know the node children are object types, we use parser verses treeModel for less memory
            while ((token = parser.nextToken()) != null) {
                //parse part refs
                if (JsonToken.START_OBJECT.equals(token)) {
                    // After the two skipped tokens, each START_OBJECT the loop reads is keyed by
                    // its field name. skipChildren then jumps past that object's contents, so
                    // objects nested inside it are never counted.
                    String key = parser.getCurrentName();
                    if (map.containsKey(key)) {
                        List<String> list = multiPartIds.get(key);
                        // On the first repeat the list starts with the key and then gets it again,
                        // so a duplicate id yields [id, id] and a third copy yields [id, id, id].
                        if (list == null) {
                            list = new ArrayList<>();
                            list.add(key);
                        }
                        list.add(key);
                        multiPartIds.put(key, list);
                    }
                    map.put(key, null);
                    parser.skipChildren();
                }
            }
        }
        
        return map;
    }
    
    /**
     * 
     * @param pathFilename
     * @return map - list entries contain the part-refs and associated pbs strings
     * @throws IOException
     */
    public static Map<String, String> getPartIdsAndPbs(String pathFilename) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        multiPartIds = new LinkedHashMap<>();
        programRefMap = new LinkedHashMap<>();

        JsonFactory factory = new JsonFactory();
        // This ObjectMapper constructor registers itself as the factory's codec, which
        // readValueAsTree needs in order to build each JsonNode below.
        new ObjectMapper(factory);
        try (JsonParser parser = factory.createParser(new File(pathFilename))) {
            JsonToken token = parser.nextToken();
            if (token != JsonToken.START_OBJECT) {
                throw new JsonParseException(parser, "Invalid Json file - root should be object!");
            }

            parser.nextToken(); // start object {
            parser.nextToken(); // field name
            
            // One builder is reused for every object and emptied after each PBS string is stored.
            StringBuilder sb = new StringBuilder();

            while ((token = parser.nextToken()) != null) {
                if (JsonToken.START_OBJECT.equals(token)) {
                    JsonNode node = parser.readValueAsTree();
                    String progRef = node.path("programRef").textValue();
                    String partId = node.path("partId").textValue();
                    String prefix = node.path("prefix").textValue();
                    String base = node.path("base").textValue();
                    String suffix = node.path("suffix").textValue();
                    // The PBS string is prefix-base-suffix, or base-suffix when there is no
                    // prefix: P, B and S give P-B-S.
                    if (prefix != null) {
                        sb.append(prefix).append("-");
                    }
                    sb.append(base).append("-").append(suffix);
                    if (map.containsKey(partId)) {
                        List<String> list = multiPartIds.get(partId);
                        // The first repeat seeds the list with the PBS already stored, then adds
                        // the new one, e.g. [P-B-S, P-B-T]; the returned map keeps only the last
                        // PBS.
                        if (list == null) {
                            list = new ArrayList<>();
                            list.add(map.get(partId));
                        }
                        list.add(sb.toString());
                        multiPartIds.put(partId, list);
                    }
                    map.put(partId, sb.toString());
                    sb.delete(0, sb.length());
                    programRefMap.put(partId, progRef);
                }
            }
        }
        
        return map;
    }
    
    /**
     * Emits one row per id with more than one entry, e.g. AllParts-MultiPartIdRef,7,[P-B-S,
     * P-B-T], where the list's own brackets and commas go into the text as they are.
     */
    public static List<byte[]> getMultiPartIds() {
        List<byte[]> multiRefList = new ArrayList<>(multiPartIds.size());
        
        multiPartIds.entrySet().stream().forEach((e) -> {
            if (e.getValue().size() > 1) {
                String s = "AllParts-MultiPartIdRef," + e.getKey() + "," + e.getValue();
                multiRefList.add(s.getBytes());
            }
        });
        
        return multiRefList;
    }
    
    public static List<byte[]> getMultiPBS(Map<String, String> map) {
        // entry => value - partId, key - pbs
        StringBuilder sb = new StringBuilder();
        List<byte[]> multiRefList = new ArrayList<>();
        
        // invert the map
        Map<String, List<String>> mapInversed = map.entrySet().stream()
                .collect(Collectors.groupingBy(Map.Entry::getValue, Collectors.mapping(Map.Entry::getKey, Collectors.toList())));
        
        // mapInversed groups part ids by PBS value. groupingBy rejects a null key, so every value
        // in map must be non-null, which rules out the map from getPartIdsOnly.
        mapInversed.entrySet().stream().forEach((e) -> {
            if (e.getValue().size() > 1) {
                // separate the fields with a comma for a csv formatted file
                sb.append("AllParts-MultiPbsRef").append(",");
                sb.append(e.getKey()).append(",");
                List<String> idlist = e.getValue();
                int listsize = idlist.size();
                for (int i = 0; i < listsize; i++) {
                    // Ids in a group are joined with ~ so they fill one CSV column: PBS P-B-S
                    // shared by ids 1 and 2 gives AllParts-MultiPbsRef,P-B-S,1~2,P,B,S.
                    sb.append(idlist.get(i));
                    if (i < listsize - 1) {
                        sb.append("~");
                    }
                }
                // handle the pbs data in csv format
                sb.append(",").append(getCsvPbs(e.getKey()));
                multiRefList.add(sb.toString().getBytes());
                sb.delete(0, sb.length());
            }
        });
        
        return multiRefList;
    }
    
    public static String getCsvPbs(String convert) {
        StringBuilder sb = new StringBuilder();
        // remove possible whitespace including hyphen
        String[] pbs = convert.split("\\s*-\\s*");
        // assume the worst case -- entire pbs string is missing
        // so first ensure there are at least 3 columns/commas
        int len = pbs.length;
        // The split is on hyphens with optional spaces around them. A string with fewer than three
        // parts gets an extra leading empty column, so B-S becomes ,B,S and the base and suffix
        // stay in the last two columns.
        if (len < 3) {
            sb.append(",");
        }
        // now append the pbs parts
        for (int i = 0; i < len; i++) {
            sb.append(",").append(pbs[i]);
        }
        // Every part was appended with a leading comma, and the first comma is removed here: P-B-S
        // builds ,P,B,S and returns P,B,S.
        return sb.substring(1);
    }

    /**
     * Returns null for an id absent from the last getPartIdsAndPbs parse.
     */
    public static String getProgramRefForPartId(String partId) {
        return programRefMap.get(partId);
    }
}
