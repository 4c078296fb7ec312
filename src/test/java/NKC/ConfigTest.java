/*
 * Tests what Config's analysis reports for given configuration texts. Each text has '|' turned
 * into line breaks and is written to a temporary T.TXT. It is read by the name configFile returns
 * and analysed, then the exact error and warning texts are compared, each entry ending in a line
 * break. Most cases get a CPU line prepended by withCpu, so only the line under test can report.
 * Two tests start a whole Controller through ControllerTest.load; tearDown stops and disposes
 * whatever that created.
 */
package NKC;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Rules of the configuration file; '|' separates lines in the texts below. */
class ConfigTest {
    /**
     * JUnit creates a fresh directory for each test, so T.TXT never carries over.
     */
    @TempDir
    Path dir;
    private Controller c;

    @AfterEach
    void tearDown() throws Exception {
        // c stays null in tests that only analyse; cleanUp checks for that.
        ControllerTest.cleanUp(c);
    }

    @Test
    void commentsBlankLinesAndTrailingCommentsAreIgnored() throws Exception {
        // Full-line comments with '*' or '//' (also indented), the empty line made by '||', and
        // trailing '//' comments must all leave both texts empty.
        Config config = analyse("* CPU Z80|   // MEMORY 7||CPU 68008   // 8-bit bus|MEMORY 64 // kB|KEY  // default base");
        assertEquals("", config.getErrorText());
        assertEquals("", config.getWarnText());
    }

    @Test
    void repeatedKeysAreCheckedEachAndKeysWithoutValueAreAccepted() throws Exception {
        Config config = analyse("CPU 68008|RAM 0 0xFFF|RAM 0x1000|RAM 0x3000 0x2000|KEY|GDP64K");
        // Errors come in line order. "RAM 0x1000" has one parameter, and "RAM 0x3000 0x2000" ends
        // before it starts. The first RAM line, KEY and GDP64K are accepted.
        assertEquals("RAM - genau 2 Parameter erforderlich\nRAM - ungültiger Adressbereich\n", config.getErrorText());
        assertEquals("", config.getWarnText());
    }

    @ParameterizedTest
    @CsvSource(delimiterString = " => ", value = {
        "CPU 68008|CPU 68000 => CPU - Nur eine Prozessor-Definition erlaubt",
        "CPU Z80 => CPU - Keine gültiger Prozessor angegeben",
        "MEMORY 512 => MEMORY - Ungültige Definition",
        "CLOCK fast => CLOCK - Ungültige Definition",
        "ROM 0 0xFFFF => ROM - genau 3 Parameter erforderlich",
        "ROM 0 end A.BIN => ROM - ungültiger Adressbereich",
        "PATCHBYTE 0x100 => PATCHBYTE - genau 2 Parameter erforderlich",
        "PATCHWORD 0x100 x => PATCHWORD - ungültige Adresse oder Daten",
        "PATCHLONG 1 2 3 => PATCHLONG - genau 2 Parameter erforderlich",
        "PATCHNOP 0x100 many => PATCHNOP - ungültige Adresse oder Anzahl",
        "KEY 1 2 => KEY - maximal 1 Parameter erlaubt",
        "CENT|CENT => CENT - Nur eine Definition erlaubt",
        "FLO2 base => FLO2 - ungültige Adresse",
        "GDP64K 0 1 => GDP64K - ungültige Auflösung",
        "GDP64K 1 5 0xFFFFFF70 => GDP64K - Aulösung muss zwischen 1 und 4 liegen",
        "GDP64K 1 1 0xFFFFFF70 0 => GDP64K - maximal 3 Parameter erlaubt",
        "BANKBOOT 0xFFFFFFC8|BOOTROM 0 0x8000 B.BIN => BOOTROM - Adressen müssen zwischen 0x0000 und 0x7FFF liegen",
        "BANKBOOT 0xFFFFFFC8|BOOTRAM 0x100 => BOOTRAM - genau 2 Parameter erforderlich",
    })
    void invalidLinesAreErrors(String lines, String error) throws Exception {
        // Exact match: the one expected message plus its line break, and nothing else.
        assertEquals(error + "\n", analyse(withCpu(lines)).getErrorText());
    }

    @ParameterizedTest
    @CsvSource(delimiterString = " => ", value = {
        "KEY 0xFFFFFF60 => KEY - Basisadresse = FFFFFF60",
        "PROMER 0xFFFFFF00 => PROMER - Basisadresse = FFFFFF00",
        "CAS 0xFFFFFF00 => CAS - Basisadresse = FFFFFF00",
        "FLO2 0xFFFFFF00 => FLO2 - Basisadresse = FFFFFF00",
        "CENT 0xFFFFFF00 => CENT - Basisadresse = FFFFFF00",
        "GDP64K 0xFFFFFF00 => GDP64K - Basisadresse = FFFFFF00",
        "GDP64K 2 2 0xFFFFFF00 => GDP64K - Basisadresse = FFFFFF00",
        "BANKBOOT 0xFFFFFF00 => BANKBOOT- Basisadresse = FFFFFF00",
        "BOOTROM 0 0x7FFF B.BIN => BOOTROM - benötigt die Baugruppe BANKBOOT",
        "BOOTRAM 0x100 0x7FFF => BOOTRAM - benötigt die Baugruppe BANKBOOT",
        "BANKBOOT 0xFFFFFFC8|BOOTROM 0x100 0x7FFF B.BIN => BOOTROM - kein ausführbarer Code ab Adresse 0x0000",
        "BANKBOOT 0xFFFFFFC8|BOOTRAM 0 0xFFF => BOOTRAM - RAM ab Adresse 0x0000 macht keinen Sinn",
        "ROM 0x8000 0xFFFF A.BIN => ROM - kein ausführbarer Code ab Adresse 0x0000",
    })
    void unusualButValidLinesAreWarnings(String lines, String warning) throws Exception {
        // A warning must not also count as an error.
        Config config = analyse(withCpu(lines));
        assertEquals("", config.getErrorText());
        assertEquals(warning + "\n", config.getWarnText());
    }

    @ParameterizedTest
    @ValueSource(strings = {
        "GDP64K", "GDP64K 0xFFFFFF70", "GDP64K 1 4", "GDP64K 4 1 0xFFFFFF70",
        "CPU 68000|MEMORY 2048|CLOCK 8000000",
        "KEY 0xFFFFFF68|FLO2 0xFFFFFFC0|CAS 0xFFFFFFCA|CENT 0xFFFFFF48|PROMER 0xFFFFFF80",
        "BANKBOOT 0xFFFFFFC8|BOOTROM 0 0x3FFF B.BIN|BOOTRAM 0x4000 0x7FFF|ROM 0x8000 0xFFFF A.BIN",
    })
    void validLinesAtDefaultAddressesPassSilently(String lines) throws Exception {
        Config config = analyse(withCpu(lines));
        assertEquals("", config.getErrorText());
        assertEquals("", config.getWarnText());
    }

    @Test
    void keysLineNamesCrLfHexAndSingleCharacters() {
        // Config(null) works without a window for this parsing. cr and LF match regardless of
        // case, 0x41 gives 'A', and 0xZZ and the two-letter "ab" are dropped, so four characters
        // remain.
        char[] keys = new Config(null).ParamToCharList("cr LF 0x41 0xZZ ab x");
        assertArrayEquals(new char[] {0x0D, 0x0A, 'A', 'x'}, keys);
    }

    @Test
    void bankbootWithoutBaseIsValid() throws Exception {
        assertEquals("", analyse("CPU 68008|BANKBOOT").getErrorText());
    }

    @Test
    void partsOfValidCpuOrMemoryValuesAreErrors() throws Exception {
        // A value that is only a prefix of a valid one ("680", "4") must be rejected, not matched.
        assertTrue(analyse("CPU 680").hasErrors());
        assertTrue(analyse("CPU 68008|MEMORY 4").hasErrors());
    }

    @Test
    void bpLinesWithDifferentCountsLoad() throws Exception {
        // Passes if loadConfig returns without any dialog, which load(name) asserts.
        c = ControllerTest.load(configFile(dir, "CPU 68008|MEMORY 64|NOAUTOSTART|BP 0x400 0x402|BP 0x404"), new ArrayList<>());
    }

    @Test
    void gdpPanelWithoutGdp64kLineIsLeftOut() throws Exception {
        c = ControllerTest.load(configFile(dir, "CPU 68008|MEMORY 64|NOAUTOSTART|FRAMES GDP"), new ArrayList<>());
        // FRAMES asks for the GDP panel, but without a GDP64K line none is created.
        assertNull(c.GDP_Frame);
    }

    private static String withCpu(String lines) {
        // "KEY 1 2" becomes "CPU 68008|KEY 1 2"; texts that already start with CPU stay as they
        // are.
        return lines.startsWith("CPU") ? lines : "CPU 68008|" + lines;
    }

    private Config analyse(String text) throws IOException {
        Config config = new Config(null);
        config.readConfigFile(configFile(dir, text));
        config.analyseConfig();
        return config;
    }

    /** Writes text to dir/T.TXT and returns the name under which CONFIG/<name>.TXT finds it. */
    static String configFile(Path dir, String text) throws IOException {
        Files.writeString(dir.resolve("T.TXT"), text.replace('|', '\n'));
        // Path from the absolute CONFIG directory under the working directory to dir/T, without
        // extension, so loading CONFIG/<name>.TXT reaches the temporary file.
        return Path.of("CONFIG").toAbsolutePath().relativize(dir.resolve("T")).toString();
    }
}
