/*
 * Rewrites each program's BOM JSON file into compact JSON that carries a "ptvl" code in front of
 * every UniqueId or partRef field, and writes all programs into one results file keyed by program
 * code. The constructor loads the effective in/out references from the independent BOM file once.
 * For each program, processProgramFiles builds the partRef-to-code map from those references, then
 * hands the file to processProgramDataFile, which rebuilds the text line by line and calls getPtvl
 * for lookups. The result is parsed back before it is written. The fields wersProductCodeMap,
 * activeProgCode and ptvlList carry per-program state between these methods, so these steps must
 * run in that order, one program at a time.
 */
package userstories;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.PropertiesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.JsonUtilities;
import util.Utilities;

/**
 * US1212906: Story to add ptvl field to entire data extracted from independent bom json file.
 *
 */
public class US1212906 {
    private static final Logger logger = LogManager.getLogger(US1212906.class);

    /**
     * Lookup from part reference to ptvl code, read by getPtvl; it is replaced for each program
     * before that program's data file is read.
     */
    private Map<String, String> wersProductCodeMap;
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Set from the progCode line while a data file is rebuilt, then used as that program's output
     * field name and error-file name.
     */
    private String activeProgCode;

    private Map<String, JsonNode> effectInOutPoints;
    /**
     * Every ptvl code found for the current program, duplicates included; it is cleared after each
     * program so the distinct-count check covers one program only.
     */
    private List<String> ptvlList = new ArrayList<>();

    public US1212906() throws IOException {
        // persist the partRefs once off for all programs
        effectInOutPoints = JsonUtilities
                .getEffectiveInOutReferences(PropertiesManager.getProperty("datadir") + File.separator
                        + "BOMJson_Independent.json");
    }

    public void processProgramFiles(String progBomFile) throws IOException {
        long start = System.currentTimeMillis();
        // place the results file
        String outFile = PropertiesManager.getProperty("resultsdir") + File.separator
                + PropertiesManager.getProperty("reportfile");
        logger.info("Results stored in {}", outFile);
        JsonFactory jFactory = mapper.getFactory();

        Map<String, String> programList = new HashMap<>();

        if (progBomFile != null && !progBomFile.isEmpty()) {
            // A given file name becomes the only program key; its map value is never read, so null
            // is enough.
            programList.put(progBomFile, null);
        } else {
            String srcFile = PropertiesManager.getProperty("datadir") + File.separator
                    + "BOMJson_Independent.json";
            programList = JsonUtilities.getProgramList(srcFile);
        }
        try (JsonGenerator jGenerator = jFactory.createGenerator(new File(outFile), JsonEncoding.UTF8)) {
            // The pretty printer depends on whether one program or several are written to the
            // results object.
            if (programList.size() > 1) {
                jGenerator.setPrettyPrinter(JsonUtilities.getPrettyPrinter(""));
            } else {
                jGenerator.setPrettyPrinter(JsonUtilities.getPrettyPrinter(" "));
            }
            jGenerator.writeStartObject();
            programList.entrySet().stream().forEach((programCode) -> {
                // BOMJson_003IN1254NAEV0834.json,
                String fName = PropertiesManager.getProperty("datadir") + File.separator + "BOMJson_"
                        + programCode.getKey() + ".json";
                // persist the productCode once per program
                wersProductCodeMap = JsonUtilities.mapPartRefEffectInRefToProductCode(fName, effectInOutPoints);

                // Null only when reading the file fails, and that program is then left out of the
                // results.
                String results = processProgramDataFile(fName);

                if (results != null) {
                    try {
                        ObjectNode node = (ObjectNode) mapper.readTree(results);
                        // Each program becomes one field of the results object, named by the
                        // progCode found in its data rather than by the list key.
                        jGenerator.writeObjectField(activeProgCode, node);
                    } catch (IOException e) {
                        logger.error(e);
                        // write out revised JSON string for debugging purposes
                        String errFile = activeProgCode + "_json_err.json";
                        try (PrintWriter out = new PrintWriter(errFile)) {
                            out.println(results);
                            logger.error("Error: json string written to {}", errFile);
                        } catch (FileNotFoundException e1) {
                            logger.error(e1);
                        }

                    }
                }
                List<String> distinctElements = ptvlList.stream().distinct().collect(Collectors.toList());
                // For example, codes [A, B, A] give two distinct values and are logged; [A, A]
                // gives one and is not.
                if (distinctElements.size() > 1) {
                    logger.info("More than one PTVL code ({}) has been used by this program ({}): {}", distinctElements.size(), programCode.getKey(),
                            distinctElements);
                }
                ptvlList.clear();
            });
        }

        long end = System.currentTimeMillis();
        String rt = Utilities.formatRuntime((end - start));
        logger.info("Processed {} programs: Runtime {}", programList.size(), rt);
    }

    private String processProgramDataFile(final String fName) {
        // %,d groups thousands for the log, so 1234567 bytes prints as 1,234,567; a missing file
        // reports 0.
        String msgFmt = String.format("%,d", new File(fName).length());
        logger.info("Processing: {}, file size {}", fName, msgFmt);

        // use string builder to remove ALL whitespace -> the tokenizer make this task harder
        StringBuilder sb = new StringBuilder();
        try (Scanner scanner = new Scanner(Paths.get(fName), "UTF-8")) {
            String writtenLine = "";
            // Lines are trimmed and joined with no separators. Lines that match none of the checks
            // below are dropped, so only brace, id/partRef, programRef and progCode lines survive.
            while (scanner.hasNext()) {
                String line = scanner.nextLine().trim();

                // Empty objects written as "{ }," are dropped whole.
                if (line.endsWith("{ },")) {
                    continue;
                }

                if (line.contains("{") || line.contains("}")) {
                    // Dropping lines can leave a comma just before a closing brace. Because
                    // nothing separates the appended lines, that comma is the last character of
                    // sb, and removing it keeps the text parsable.
                    if (writtenLine.endsWith(",") && line.startsWith("}")) {
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(line);
                    } else {
                        sb.append(line);
                    }
                    writtenLine = line;
                    continue;
                }

                if (line.contains("UniqueId") || line.contains("partRef")) {
                    // The ptvl field goes just before the id line so it lands in the same object,
                    // e.g. "ptvl": "X","partRef": "P1",
                    String ptvl = getPtvl(line);
                    if (ptvl != null) {
                        sb.append(ptvl);
                    }
                    sb.append(line);
                    writtenLine = line;
                    continue;
                }

                if (line.contains("programRef") || line.contains("progCode")) {
                    sb.append(line);
                    writtenLine = line;
                    if (line.contains("progCode")) {
                        // Splitting "progCode": "ABC", on quotes gives ["", progCode, ": ", ABC,
                        // ","], so index 3 is the code.
                        activeProgCode = line.split("\"")[3];
                    }
                    continue;
                }

                if (line.contains("progCode")) {
                    activeProgCode = line.split("\"")[3];
                }
            }
        } catch (IOException e) {
            logger.error(e);
            return null;
        }
        return sb.toString();
    }

    /**
     * Takes the text after the first colon and strips quotes and commas, so "partRef": "P1", looks
     * up P1; a value that itself holds a colon is cut at that colon. Returns null when the key has
     * no code, in which case nothing is inserted and ptvlList is unchanged.
     */
    private String getPtvl(String line) {
        StringBuilder sb = new StringBuilder();
        String partRef = line.split(":")[1].replace("\"", "").replace(",", "").trim();
        String ptvl = wersProductCodeMap.get(partRef);
        if (ptvl == null) {
            return ptvl;
        } else {
            ptvlList.add(ptvl);
        }

        sb.append("\"ptvl\": ").append("\"").append(ptvl).append("\"").append(",");
        return sb.toString();
    }
}
