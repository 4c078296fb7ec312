// Stand-in for the 68000 CPU library: decodes an opcode word into an operation and its size.
// Shared by MC68000 (execution) and Instruction (disassembly), so both accept the same subset.
package m68k.cpu;

/**
 * Supported subset: MOVE, MOVEA, MOVEQ, LEA, PEA, CLR, TST, EXT, SWAP, ADD, ADDA, ADDI, ADDQ,
 * SUB, SUBA, SUBI, SUBQ, CMP, CMPA, CMPI, AND, ANDI, OR, ORI, EOR, EORI, NOT, NEG,
 * LSL/LSR/ASL/ASR (register forms), BTST/BSET/BCLR, Bcc/BRA/BSR, DBcc, JMP, JSR, RTS, RTE, NOP,
 * MOVE to SR and MOVE from SR. decode returns kind | size << 8 (size in bytes: 1, 2 or 4, 0 when
 * the operation has none), or -1 for any other opcode.
 */
final class Decoder {
    static final int MOVE = 1, MOVEA = 2, MOVEQ = 3, LEA = 4, PEA = 5, CLR = 6, TST = 7, EXT = 8;
    static final int SWAP = 9, ADD = 10, ADDA = 11, ADDI = 12, ADDQ = 13, SUB = 14, SUBA = 15;
    static final int SUBI = 16, SUBQ = 17, CMP = 18, CMPA = 19, CMPI = 20, AND = 21, ANDI = 22;
    static final int OR = 23, ORI = 24, EOR = 25, EORI = 26, NOT = 27, NEG = 28, SHIFT = 29;
    static final int BTST = 30, BSET = 31, BCLR = 32, BCC = 33, DBCC = 34, JMP = 35, JSR = 36;
    static final int RTS = 37, RTE = 38, NOP = 39, MOVE_TO_SR = 40, MOVE_FROM_SR = 41;

    static final String[] CONDITIONS = {
        "T", "F", "HI", "LS", "CC", "CS", "NE", "EQ", "VC", "VS", "PL", "MI", "GE", "LT", "GT", "LE"
    };

    // Addressing-mode classes, one bit per mode: Dn, An, (An), (An)+, -(An), d16(An),
    // d8(An,Xn), abs.W, abs.L, d16(PC), d8(PC,Xn), #imm (bit 0 to bit 11).
    private static final int ALL = 0xFFF, DATA = 0xFFD, DATA_ALT = 0x1FD, MEM_ALT = 0x1FC;
    private static final int ALT = 0x1FF, CONTROL = 0x7E4, DATA_NO_IMM = 0x7FD;

    private Decoder() {
    }

    static int decode(int op) {
        int mode = (op >> 3) & 7;
        int om = (op >> 6) & 7;
        switch (op >>> 12)
        {
            case 0x0:
                return decodeImmediate(op, mode);
            case 0x1:
            case 0x2:
            case 0x3:
            {
                int size = (op >>> 12) == 1 ? 1 : (op >>> 12) == 3 ? 2 : 4;
                boolean src = ea(op, size == 1 ? DATA : ALL);
                if (om == 1)
                {
                    return ok(MOVEA, size, src && size != 1);
                }
                return ok(MOVE, size, src && ea(om, (op >> 9) & 7, DATA_ALT));
            }
            case 0x4:
                return decodeMisc(op);
            case 0x5:
                if (size(op) == 0)
                {
                    return ok(DBCC, 2, mode == 1);
                }
                return std((op & 0x100) != 0 ? SUBQ : ADDQ, op, size(op) == 1 ? DATA_ALT : ALT);
            case 0x6:
                return BCC;
            case 0x7:
                return ok(MOVEQ, 4, (op & 0x100) == 0);
            case 0x8:
            case 0xC:
            {
                int kind = (op >>> 12) == 8 ? OR : AND;
                if (om == 3 || om == 7)
                {
                    return -1;
                }
                return std(kind, op, om < 3 ? DATA : MEM_ALT);
            }
            case 0x9:
            case 0xD:
            {
                boolean sub = (op >>> 12) == 9;
                if (om == 3 || om == 7)
                {
                    return ok(sub ? SUBA : ADDA, om == 3 ? 2 : 4, ea(op, ALL));
                }
                return std(sub ? SUB : ADD, op, om >= 4 ? MEM_ALT : size(op) == 1 ? DATA : ALL);
            }
            case 0xB:
                if (om == 3 || om == 7)
                {
                    return ok(CMPA, om == 3 ? 2 : 4, ea(op, ALL));
                }
                if (om < 3)
                {
                    return std(CMP, op, size(op) == 1 ? DATA : ALL);
                }
                return std(EOR, op, DATA_ALT);
            case 0xE:
                // register shifts only; type 0 = AS, 1 = LS
                return ok(SHIFT, size(op), size(op) != 0 && ((op >> 3) & 3) < 2);
            default:
                return -1;
        }
    }

    private static int decodeImmediate(int op, int mode) {
        int type = (op >> 6) & 3;
        int bitKind = type == 0 ? BTST : type == 2 ? BCLR : type == 3 ? BSET : 0;
        int bitSize = mode == 0 ? 4 : 1;
        if ((op & 0x100) != 0)
        {
            // bit number in a data register; mode 1 would be MOVEP
            return ok(bitKind, bitSize, ea(op, type == 0 ? DATA : DATA_ALT));
        }
        int kind;
        switch ((op >> 9) & 7)
        {
            case 0: kind = ORI; break;
            case 1: kind = ANDI; break;
            case 2: kind = SUBI; break;
            case 3: kind = ADDI; break;
            case 4: return ok(bitKind, bitSize, ea(op, type == 0 ? DATA_NO_IMM : DATA_ALT));
            case 5: kind = EORI; break;
            case 6: kind = CMPI; break;
            default: return -1;
        }
        return std(kind, op, DATA_ALT);
    }

    private static int decodeMisc(int op) {
        switch (op)
        {
            case 0x4E71: return NOP;
            case 0x4E73: return RTE;
            case 0x4E75: return RTS;
            default: break;
        }
        if ((op & 0xFFC0) == 0x4E80)
        {
            return ok(JSR, 4, ea(op, CONTROL));
        }
        if ((op & 0xFFC0) == 0x4EC0)
        {
            return ok(JMP, 4, ea(op, CONTROL));
        }
        if ((op & 0xF1C0) == 0x41C0)
        {
            return ok(LEA, 4, ea(op, CONTROL));
        }
        if ((op & 0xFFF8) == 0x4840)
        {
            return ok(SWAP, 4, true);
        }
        if ((op & 0xFFC0) == 0x4840)
        {
            return ok(PEA, 4, ea(op, CONTROL));
        }
        if ((op & 0xFFB8) == 0x4880)
        {
            return ok(EXT, (op & 0x40) != 0 ? 4 : 2, true);
        }
        if ((op & 0xFFC0) == 0x40C0)
        {
            return ok(MOVE_FROM_SR, 2, ea(op, DATA_ALT));
        }
        if ((op & 0xFFC0) == 0x46C0)
        {
            return ok(MOVE_TO_SR, 2, ea(op, DATA));
        }
        switch (op & 0xFF00)
        {
            case 0x4200: return std(CLR, op, DATA_ALT);
            case 0x4400: return std(NEG, op, DATA_ALT);
            case 0x4600: return std(NOT, op, DATA_ALT);
            case 0x4A00: return std(TST, op, DATA_ALT);
            default: return -1;
        }
    }

    /** Size from bits 7-6 (00 byte, 01 word, 10 long), 0 for 11. */
    static int size(int op) {
        int s = (op >> 6) & 3;
        return s == 3 ? 0 : 1 << s;
    }

    private static int std(int kind, int op, int modes) {
        return ok(kind, size(op), size(op) != 0 && ea(op, modes));
    }

    private static int ok(int kind, int size, boolean valid) {
        return valid ? kind | size << 8 : -1;
    }

    private static boolean ea(int op, int modes) {
        return ea((op >> 3) & 7, op & 7, modes);
    }

    private static boolean ea(int mode, int reg, int modes) {
        int index = mode < 7 ? mode : 7 + reg;
        return index < 12 && ((modes >> index) & 1) != 0;
    }
}
