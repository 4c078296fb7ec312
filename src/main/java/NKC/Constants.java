/*
 * Holds build-time switches, folder names, file extensions and the upper-case keywords of the
 * configuration format, together with the allowed values for some of them. Every field is a static
 * final primitive or String, which makes it a compile-time constant that the compiler copies into
 * each class that uses it. Changing a value therefore needs every dependent class to be
 * recompiled, not just this one.
 */
package NKC;

public class Constants {
    //
    // COMPILE TIME SWITCHES AND CONSTANTS
    //
    public static final boolean CTRLR_ENABLE_INJECT_TEXT = false;
    public static final boolean CTRLR_ENABLE_INJECT_FILE = false;

    // Enable trace function: Can be en-/disable at runtime
    //   Status of enabling can be set during creation
    //   e.g. "traceEnabled = true;"
    public static final boolean TRACE_INDENT_LOG = true;
    public static final boolean TRACE_WHILE_RUNNING = false;

    //
    // DEFAULT PATHS AND EXTENSIONS
    //
    public static final String CONFIG_FILES_FOLDER = "CONFIG";
    public static final String BOOT_IMAGES_FOLDER = "BOOT";
    public static final String ROM_IMAGES_FOLDER = "ROMS";
    public static final String FLO2_IMAGES_FOLDER = "DISKS";
    public static final String CAS_FILES_FOLDER = "CAS";
    public static final String PROMER_FILES_FOLDER = "PROMER";
    public static final String CENT_FILES_FOLDER = "CENT";

    /**
     * Extensions include the leading dot and are upper case, so a plain case-sensitive comparison
     * would not match lower-case file names.
     */
    public static final String CAS_FILES_EXTENSION = ".CAS";
    public static final String PROMER_FILES_EXTENSION = ".BIN";
    public static final String CENT_FILES_EXTENSION = ".TXT";
    public static final String DISKS_FILES_EXTENSION = ".IMG";

    /**
     * This key is kept apart from the CONFIG_KEY_ keywords below.
     */
    public static final String PREFS_KEY_LASTCONFIG = "LastConfiguration";


    /**
     * Configuration keywords are upper-case strings. Each constant's value usually equals its
     * suffix, but not always: CONFIG_KEY_KEYDIL is "KEYSWITCH".
     */
    public static final String CONFIG_KEY_CPU = "CPU";
    public static final String CONFIG_KEY_CLOCK = "CLOCK";
    public static final String CONFIG_KEY_MEMORY = "MEMORY";
    public static final String CONFIG_KEY_BANKBOOT = "BANKBOOT";
    public static final String CONFIG_KEY_KEY = "KEY";
    public static final String CONFIG_KEY_KEYDIL = "KEYSWITCH";
    /**
     * KEY_DIL_DEFAULT is a numeric default, not a keyword. It is placed next to the KEYSWITCH
     * keyword it belongs with.
     */
    public static final int KEY_DIL_DEFAULT = 0xE7;
    public static final String CONFIG_KEY_GDP64K = "GDP64K";
    public static final String CONFIG_KEY_FLO2 = "FLO2";
    public static final String CONFIG_KEY_PROMER = "PROMER";
    public static final String CONFIG_KEY_CAS = "CAS";
    public static final String CONFIG_KEY_CENT = "CENT";
    public static final String CONFIG_KEY_UHR = "UHR";

    public static final String CONFIG_KEY_GDPFONT = "GDPFONT";
    
    public static final String CONFIG_KEY_FRAMES = "FRAMES";
    
    public static final String CONFIG_KEY_ROM = "ROM";
    public static final String CONFIG_KEY_RAM = "RAM";
    public static final String CONFIG_KEY_BOOTROM = "BOOTROM";
    public static final String CONFIG_KEY_BOOTRAM = "BOOTRAM";

    /**
     * The PATCH and PATCHBOOT groups are parallel sets, each covering byte, word, long and NOP
     * forms.
     */
    public static final String CONFIG_KEY_PATCHBYTE = "PATCHBYTE";
    public static final String CONFIG_KEY_PATCHWORD = "PATCHWORD";
    public static final String CONFIG_KEY_PATCHLONG = "PATCHLONG";
    public static final String CONFIG_KEY_PATCHNOP = "PATCHNOP";

    public static final String CONFIG_KEY_PATCHBOOTBYTE = "PATCHBOOTBYTE";
    public static final String CONFIG_KEY_PATCHBOOTWORD = "PATCHBOOTWORD";
    public static final String CONFIG_KEY_PATCHBOOTLONG = "PATCHBOOTLONG";
    public static final String CONFIG_KEY_PATCHBOOTNOP = "PATCHBOOTNOP";

    public static final String CONFIG_KEY_KEYS = "KEYS";
    public static final String CONFIG_KEY_DISK = "DISK";
    public static final String CONFIG_KEY_BP = "BP";
    public static final String CONFIG_KEY_NOAUTOSTART = "NOAUTOSTART";

    /**
     * Allowed values are written as alternatives separated by "|", a form a regular expression
     * accepts as is. For example, "2048".matches(VALID_MEM_SIZES) is true and
     * "512".matches(VALID_MEM_SIZES) is false.
     */
    public static final String VALID_CPU_TYPES = "68008|68000";
    public static final String VALID_MEM_SIZES = "64|1024|2048";
    public static final String VALID_FRAMES = "FLO2|CAS|PROMER|CENT|CPU|GDP64K";

    public static final int GDP64K_SCREEN_XRES = 2;
    public static final int GDP64K_SCREEN_YRES = 2;
    /**
     * GDP64K_DEFAULT_FONT is the font name to use when no GDPFONT entry is given.
     */
    public static final String GDP64K_DEFAULT_FONT = "STANDARD";

}
