/*
 * Runs F177971 end to end on the properties and data under example/, one test per user story or
 * option. Each test calls run, which copies a story's properties into a temporary file, points
 * resultsdir at a new temporary folder, and applies any overrides. It then loads that file into a
 * new F177971 and executes it. The assertions read the reports back from that folder, as lines or
 * through Jackson. Since newFolder and newFile refuse a name that already exists, run can be
 * called only once per test.
 */
package userstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each user story through F177971 on the example data, as main does.
 */
public class F177971Test {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so runs never see
     * each other's reports.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null until run is called; lines and the assertions resolve report names against it.
     */
    private File results;

    /** loads example/<story>.properties with the results in a temporary folder and the given key=value overrides */
    private void run(String story, String... overrides) throws IOException {
        Properties props = new Properties();
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        try (InputStream in = new FileInputStream("example/" + story + ".properties")) {
            props.load(in);
        }
        results = tmp.newFolder("results");
        // Replaces the story's own resultsdir, so reports land only in the temporary folder.
        props.setProperty("resultsdir", results.getPath());
        for (String o : overrides) {
            // The limit of 2 keeps any later "=" in the value, so "a=b=c" sets a to "b=c". An
            // override without "=" throws ArrayIndexOutOfBoundsException.
            props.setProperty(o.split("=", 2)[0], o.split("=", 2)[1]);
        }
        File file = tmp.newFile("run.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        F177971 f = new F177971();
        f.loadProperties(file.getPath());
        f.executeUserStory();
    }

    private List<String> lines(String name) throws IOException {
        return Files.readAllLines(new File(results, name).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void unknownUserStoryWritesNoReport() throws IOException {
        run("US1212906", "userstory=US0000001");
        // An unrecognised user story writes nothing, so the folder stays empty.
        assertEquals(0, results.list().length);
    }

    @Test
    public void whereUsedReportHasEachKindOfRow() throws IOException {
        run("US1053111");
        List<String> rows = lines("whereUsed.csv");
        assertEquals("progCode,usageId,partId,prefix,base,suffix,plantList,modelYearList,replacedByRef,replacesRef", rows.get(0));
        assertTrue(rows.containsAll(Arrays.asList(
                "AllParts-MultiPartIdRef,1006,[F3-5000-AA, F3-5000-AB]",
                "AllParts-MultiPbsRef,F2-4000-AA,1004~1005,F2,4000,AA",
                "NextAssembly,F4-6000-AA,1007,F4,6000,AA",
                "ALPHA,5001,1001,F1,1000,AA,P01~North Plant|P02~South Plant,2025~2026,UA_2,",
                "ALPHA,5002,1002,,2000,AB,P01~North Plant|P02~South Plant,2025~2026,,UA_1",
                "BETA,6001,1003,F1,3000,AA,P01~North Plant,2026,,",
                "BOMJson_DELTA.json,Program Not Referenced,Not Found in the BOMJson_Independent.json File",
                "BETA,BOMJson_BETA.json No Part Usage Found,1004,F2,4000,AA",
                "GAMMA,BOMJson_GAMMA.json File Not Found,1008,F5,7000,AA",
                "n/a,BOMJson_AllParts.json missing programRef attribute,1009,F6,8000,AA")));
        // The header and the ten rows listed above make 11, so two further rows are expected that
        // are not checked by content.
        assertEquals(13, rows.size());
        // The report's modification time must equal that of the independent BOM file.
        assertEquals(new File("example/data/BOMJson_Independent.json").lastModified(),
                new File(results, "whereUsed.csv").lastModified());
    }

    @Test
    public void whereUsedStopsAtResultsLimit() throws IOException {
        run("US1053111", "resultsLimit=1");
        List<String> usageRows = new ArrayList<>();
        for (String row : lines("whereUsed.csv")) {
            // Keeps only rows whose second field is a numeric usage id. This drops message rows
            // such as the BETA "No Part Usage Found" row.
            if (row.matches("(ALPHA|BETA),\\d+,.*")) {
                usageRows.add(row);
            }
        }
        assertEquals(Arrays.asList("ALPHA,5001,1001,F1,1000,AA,P01~North Plant|P02~South Plant,2025~2026,UA_2,"), usageRows);
    }

    @Test
    public void requiredAttributeReportNamesTheObjectWithoutUniqueId() throws IOException {
        run("US1180342");
        List<String> report = lines("US1180342-report.txt");
        assertTrue(report.get(1).startsWith("US1180342"));
        assertEquals(Arrays.asList(
                "example/data/NextAssemblyJsonFile.json,NA_2,missing required attribute UniqueId",
                "Objects checked: 2",
                "Missing required attributes: 1"), report.subList(3, report.size()));
    }

    @Test
    public void condensedProgramsCarryThePtvlOfEachUsage() throws IOException {
        run("US1212906");
        JsonNode report = new ObjectMapper().readTree(new File(results, "US1212906-report.json"));
        List<String> programs = new ArrayList<>();
        report.fieldNames().forEachRemaining(programs::add);
        assertEquals(Arrays.asList("ALPHA", "BETA"), programs);
        JsonNode usage = report.path("ALPHA").path("componentsMap").path("usageContainer").path("UA_2");
        List<String> attributes = new ArrayList<>();
        usage.fieldNames().forEachRemaining(attributes::add);
        // Checks that ptvl is placed right after UniqueId, ahead of the usage's other attributes.
        assertEquals(Arrays.asList("UniqueId", "ptvl", "partRef", "programRef"), attributes);
        assertEquals("AB13", usage.path("ptvl").asText());
        assertEquals("PA_2", usage.path("partRef").asText());
        // The part that usage UA_2 refers to carries the same ptvl, AB13.
        assertEquals("AB13", report.path("ALPHA").path("componentsMap").path("partContainer").path("PA_2").path("ptvl").asText());
    }

    @Test
    public void condensedReportHoldsOnlyTheNamedProgram() throws IOException {
        // Overriding prgCode limits the condensed report to that one program.
        run("US1212906", "prgCode=BETA");
        JsonNode report = new ObjectMapper().readTree(new File(results, "US1212906-report.json"));
        assertEquals(1, report.size());
        assertEquals("CD20", report.path("BETA").path("componentsMap").path("usageContainer").path("UB_1").path("ptvl").asText());
    }
}
