// Stand-in for the 68000 CPU library: one disassembled instruction (address, instruction words,
// mnemonic and operands) and its text forms for the trace window and the CPU panel.
package m68k.cpu;

public class DisassembledInstruction {
    private static final int WORDS_COLUMN = 26;    // room for five words "XXXX "
    private static final int MAX_INDENT_LEVEL = 40;

    private final int address;
    private final int[] words;
    private final String mnemonic;
    private final String operands;

    DisassembledInstruction(int address, int[] words, String mnemonic, String operands) {
        this.address = address;
        this.words = words;
        this.mnemonic = mnemonic;
        this.operands = operands;
    }

    /** Address, instruction words, mnemonic and operands in columns. */
    public void formatInstruction(StringBuilder sb) {
        formatInstruction(sb, 0);
    }

    /** As formatInstruction(sb), with the mnemonic indented by two spaces per call level. */
    public void formatInstruction(StringBuilder sb, int level) {
        sb.append(String.format("%08X  ", address));
        int start = sb.length();
        for (int w : words)
        {
            sb.append(String.format("%04X ", w));
        }
        while (sb.length() < start + WORDS_COLUMN)
        {
            sb.append(' ');
        }
        sb.append("  ".repeat(Math.min(Math.max(level, 0), MAX_INDENT_LEVEL)));
        shortFormat(sb);
    }

    /** Mnemonic and operands only. */
    public void shortFormat(StringBuilder sb) {
        sb.append(mnemonic);
        if (!operands.isEmpty())
        {
            sb.append(" ".repeat(Math.max(1, 8 - mnemonic.length()))).append(operands);
        }
    }
}
