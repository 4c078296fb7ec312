// Stand-in for the 68000 CPU library: disassembles the instruction at an address in Motorola
// syntax; extension words are read from the AddressSpace, unsupported words show as DC.W.
package m68k.cpu;

import static m68k.cpu.Decoder.*;

import java.util.Arrays;

import m68k.memory.AddressSpace;

public class Instruction {
    private final AddressSpace mem;
    private int next;                       // address of the next extension word
    private int[] words;
    private int count;

    Instruction(AddressSpace mem) {
        this.mem = mem;
    }

    public DisassembledInstruction disassemble(int address, int opcode) {
        int op = opcode & 0xFFFF;
        next = address + 2;
        words = new int[] {op, 0, 0, 0, 0};
        count = 1;

        int decoded = Decoder.decode(op);
        int kind = decoded & 0xFF;
        int size = decoded >> 8;
        int mode = (op >> 3) & 7;
        int reg = op & 7;
        int rx = (op >> 9) & 7;
        String name = NAMES[decoded < 0 ? 0 : kind];
        String sfx = size == 1 ? ".B" : size == 2 ? ".W" : ".L";
        String operands;
        switch (decoded < 0 ? 0 : kind)
        {
            // An opcode outside the Decoder subset, such as MOVEM or MULU, prints here as DC.W
            // with its raw word, whereas the real 68000 library disassembles the whole instruction
            // set.
            case 0 -> operands = "$" + hex(op, 4);
            case MOVE -> operands = ea(mode, reg, size) + "," + ea((op >> 6) & 7, rx, size);
            case MOVEA, ADDA, SUBA, CMPA, LEA -> operands = ea(mode, reg, size) + ",A" + rx;
            case MOVEQ -> operands = "#$" + hex(op, 2) + ",D" + rx;
            case PEA, JMP, JSR, CLR, TST, NOT, NEG -> operands = ea(mode, reg, size);
            case EXT, SWAP -> operands = "D" + reg;
            case ADD, SUB, AND, OR -> operands = (op & 0x100) != 0
                    ? "D" + rx + "," + ea(mode, reg, size) : ea(mode, reg, size) + ",D" + rx;
            case EOR -> operands = "D" + rx + "," + ea(mode, reg, size);
            case CMP -> operands = ea(mode, reg, size) + ",D" + rx;
            case ADDI, SUBI, ANDI, ORI, EORI, CMPI -> {
                String imm = immediate(size);
                operands = imm + "," + ea(mode, reg, size);
            }
            case ADDQ, SUBQ -> operands = "#" + (rx == 0 ? 8 : rx) + "," + ea(mode, reg, size);
            case SHIFT -> {
                name = (((op >> 3) & 3) == 0 ? "AS" : "LS") + ((op & 0x100) != 0 ? "L" : "R");
                String count = (op & 0x20) != 0 ? "D" + rx : "#" + (rx == 0 ? 8 : rx);
                operands = count + ",D" + reg;
            }
            case BTST, BSET, BCLR -> {
                String bit = (op & 0x100) != 0 ? "D" + rx : "#" + (word() & 0xFF);
                operands = bit + "," + ea(mode, reg, size);
            }
            case BCC -> {
                int cond = (op >> 8) & 15;
                name = cond == 0 ? "BRA" : cond == 1 ? "BSR" : "B" + CONDITIONS[cond];
                int disp = (byte) op;
                if (disp == 0)
                {
                    disp = (short) word();
                }
                operands = "$" + hex(address + 2 + disp, 8);
            }
            case DBCC -> {
                int cond = (op >> 8) & 15;
                name = "DB" + (cond == 1 ? "RA" : CONDITIONS[cond]);
                operands = "D" + reg + ",$" + hex(address + 2 + (short) word(), 8);
            }
            case MOVE_TO_SR -> operands = ea(mode, reg, 2) + ",SR";
            case MOVE_FROM_SR -> operands = "SR," + ea(mode, reg, 2);
            default -> operands = "";
        }
        if (SIZED[decoded < 0 ? 0 : kind])
        {
            name += sfx;
        }
        return new DisassembledInstruction(address, Arrays.copyOf(words, count), name, operands);
    }

    private static final String[] NAMES = {
        "DC.W", "MOVE", "MOVEA", "MOVEQ", "LEA", "PEA", "CLR", "TST", "EXT", "SWAP", "ADD", "ADDA",
        "ADDI", "ADDQ", "SUB", "SUBA", "SUBI", "SUBQ", "CMP", "CMPA", "CMPI", "AND", "ANDI", "OR",
        "ORI", "EOR", "EORI", "NOT", "NEG", "", "BTST", "BSET", "BCLR", "", "", "JMP", "JSR", "RTS",
        "RTE", "NOP", "MOVE", "MOVE"
    };

    /** Whether the mnemonic takes a size suffix (.B, .W, .L). */
    private static final boolean[] SIZED = new boolean[NAMES.length];

    static {
        for (int k : new int[] {MOVE, MOVEA, CLR, TST, EXT, ADD, ADDA, ADDI, ADDQ, SUB, SUBA, SUBI,
                SUBQ, CMP, CMPA, CMPI, AND, ANDI, OR, ORI, EOR, EORI, NOT, NEG, SHIFT, MOVE_TO_SR,
                MOVE_FROM_SR})
        {
            SIZED[k] = true;
        }
    }

    private String ea(int mode, int reg, int size) {
        switch (mode)
        {
            case 0: return "D" + reg;
            case 1: return "A" + reg;
            case 2: return "(A" + reg + ")";
            case 3: return "(A" + reg + ")+";
            case 4: return "-(A" + reg + ")";
            case 5: return displacement((short) word()) + "(A" + reg + ")";
            case 6:
            {
                int ext = word();
                return displacement((byte) ext) + "(A" + reg + "," + index(ext) + ")";
            }
            default:
                break;
        }
        int base = next;
        switch (reg)
        {
            case 0: return "$" + hex((short) word(), 8);
            case 1: return "$" + hex(longWord(), 8);
            case 2: return "$" + hex(base + (short) word(), 8) + "(PC)";
            case 3:
            {
                int ext = word();
                return "$" + hex(base + (byte) ext, 8) + "(PC," + index(ext) + ")";
            }
            default: return immediate(size);
        }
    }

    private String immediate(int size) {
        int v = size == 4 ? longWord() : size == 2 ? word() : word() & 0xFF;
        return "#$" + Integer.toHexString(v).toUpperCase();
    }

    private static String index(int ext) {
        return ((ext & 0x8000) != 0 ? "A" : "D") + ((ext >> 12) & 7)
                + ((ext & 0x800) != 0 ? ".L" : ".W");
    }

    private static String displacement(int v) {
        return v < 0 ? "-$" + Integer.toHexString(-v).toUpperCase()
                : "$" + Integer.toHexString(v).toUpperCase();
    }

    private static String hex(int v, int digits) {
        String s = Integer.toHexString(v).toUpperCase();
        if (s.length() > digits)
        {
            return s.substring(s.length() - digits);
        }
        return "0".repeat(digits - s.length()) + s;
    }

    private int word() {
        int w = mem.internalReadWord(next) & 0xFFFF;
        next += 2;
        if (count < words.length)
        {
            words[count++] = w;
        }
        return w;
    }

    private int longWord() {
        int hi = word();
        return (hi << 16) | word();
    }
}
