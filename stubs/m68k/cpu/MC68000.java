// Stand-in for the 68000 CPU library: a 68000 core running the subset listed in Decoder; any
// other opcode raises the illegal-instruction exception (vector 4).
package m68k.cpu;

import static m68k.cpu.Decoder.*;

import m68k.memory.AddressSpace;

public class MC68000 implements Cpu {
    private static final int C = 1, V = 2, Z = 4, N = 8, X = 16, SUPERVISOR = 0x2000;
    private static final int LOC_D = 0, LOC_A = 1, LOC_MEM = 2, LOC_IMM = 3;

    private AddressSpace mem;
    private final int[] d = new int[8];
    private final int[] a = new int[8];     // a[7] is the active stack pointer
    private int pc;
    private int visiblePc;                  // PC between instructions, for other threads
    private int sr = 0x2700;
    private int ssp;                        // kept here while in user mode
    private int usp;                        // kept here while in supervisor mode
    private int callLevel;
    private int cycles;
    /** Clock cycles per bus word. */
    int wordCycles = 4;

    // Operand found by locate(): a data or address register number, an address or an immediate.
    private int locKind;
    private int locVal;

    public MC68000() {
    }

    @Override
    public void setAddressSpace(AddressSpace memory) {
        mem = memory;
    }

    @Override
    public void reset() {
        if ((sr & SUPERVISOR) == 0)
        {
            usp = a[7];
        }
        sr = 0x2700;
        ssp = mem.readLong(0);
        a[7] = ssp;
        pc = mem.readLong(4);
        visiblePc = pc;
        callLevel = 0;
    }

    @Override
    public int execute() {
        cycles = 0;
        int start = pc;
        int op = fetchWord();
        int decoded = Decoder.decode(op);
        if (decoded < 0)
        {
            exception(4, start);
        }
        else
        {
            run(op, decoded & 0xFF, decoded >> 8, start);
        }
        visiblePc = pc;
        // Cycles in this stub count only bus reads and writes, at wordCycles each, plus two for
        // each shift step, with a floor of 4. The 68000 also adds internal cycles to its
        // instruction times. For example, ADD.L D0,D1 takes 8 cycles on the 68000 but costs only
        // its one word fetch here, which is 4 cycles.
        return Math.max(cycles, 4);
    }

    @Override
    public int getPC() {
        return visiblePc;
    }

    @Override
    public int readMemoryWord(int address) {
        return mem.internalReadWord(address) & 0xFFFF;
    }

    @Override
    public int getCallLevel() {
        return callLevel;
    }

    @Override
    public Instruction getInstructionAt(int address) {
        // The address is ignored in this stub, and every call gets a new Instruction built over
        // the whole memory. The library instead looks up the instruction for the opcode read at
        // that address.
        return new Instruction(mem);
    }

    @Override
    public int getDataRegisterLong(int n) {
        return d[n];
    }

    @Override
    public int getAddrRegisterLong(int n) {
        return a[n];
    }

    @Override
    public int getSSP() {
        return (sr & SUPERVISOR) != 0 ? a[7] : ssp;
    }

    @Override
    public int getUSP() {
        return (sr & SUPERVISOR) != 0 ? usp : a[7];
    }

    @Override
    public int getSR() {
        return sr;
    }

    @Override
    public int getNominalFrequency() {
        return 8000000;
    }

    @Override
    public String getProcessorNameShort() {
        return "68000";
    }

    private void run(int op, int kind, int size, int start) {
        int mode = (op >> 3) & 7;
        int reg = op & 7;
        int rx = (op >> 9) & 7;
        switch (kind)
        {
            case MOVE -> {
                locate(mode, reg, size);
                int v = readLoc(size);
                locate((op >> 6) & 7, rx, size);
                writeLoc(size, v);
                flags(v, size, false, false);
            }
            case MOVEA -> {
                locate(mode, reg, size);
                a[rx] = readLoc(size);
            }
            case MOVEQ -> {
                d[rx] = (byte) op;
                flags(d[rx], 4, false, false);
            }
            case LEA -> a[rx] = address(mode, reg, 4);
            case PEA -> push(4, address(mode, reg, 4));
            case CLR -> {
                locate(mode, reg, size);
                writeLoc(size, 0);
                flags(0, size, false, false);
            }
            case TST -> {
                locate(mode, reg, size);
                flags(readLoc(size), size, false, false);
            }
            case EXT -> {
                writeD(reg, size, size == 2 ? (byte) d[reg] : (short) d[reg]);
                flags(d[reg], size, false, false);
            }
            case SWAP -> {
                d[reg] = (d[reg] << 16) | (d[reg] >>> 16);
                flags(d[reg], 4, false, false);
            }
            case ADD, SUB, AND, OR -> {
                locate(mode, reg, size);
                if ((op & 0x100) != 0)
                {
                    writeLoc(size, alu(kind, d[rx], readLoc(size), size));
                }
                else
                {
                    writeD(rx, size, alu(kind, readLoc(size), d[rx], size));
                }
            }
            case EOR -> {
                locate(mode, reg, size);
                writeLoc(size, alu(kind, d[rx], readLoc(size), size));
            }
            case CMP -> {
                locate(mode, reg, size);
                alu(kind, readLoc(size), d[rx], size);
            }
            case ADDA, SUBA, CMPA -> {
                locate(mode, reg, size);
                int v = readLoc(size);
                if (kind == CMPA)
                {
                    sub(v, a[rx], 4, false);
                }
                else
                {
                    a[rx] += kind == ADDA ? v : -v;
                }
            }
            case ADDI, SUBI, ANDI, ORI, EORI, CMPI -> {
                int imm = size == 4 ? fetchLong() : fetchWord();
                locate(mode, reg, size);
                int r = alu(kind, imm, readLoc(size), size);
                if (kind != CMPI)
                {
                    writeLoc(size, r);
                }
            }
            case ADDQ, SUBQ -> {
                int q = rx == 0 ? 8 : rx;
                if (mode == 1)
                {
                    // on an address register always long, flags unchanged
                    a[reg] += kind == ADDQ ? q : -q;
                }
                else
                {
                    locate(mode, reg, size);
                    writeLoc(size, alu(kind, q, readLoc(size), size));
                }
            }
            case NOT -> {
                locate(mode, reg, size);
                int r = ~readLoc(size);
                writeLoc(size, r);
                flags(r, size, false, false);
            }
            case NEG -> {
                locate(mode, reg, size);
                writeLoc(size, sub(readLoc(size), 0, size, true));
            }
            case SHIFT -> shift(op, size);
            case BTST, BSET, BCLR -> {
                int bit = (op & 0x100) != 0 ? d[rx] : fetchWord();
                bit &= size * 8 - 1;
                locate(mode, reg, size);
                int v = readLoc(size);
                sr = ((v >> bit) & 1) == 0 ? sr | Z : sr & ~Z;
                if (kind == BSET)
                {
                    writeLoc(size, v | (1 << bit));
                }
                else if (kind == BCLR)
                {
                    writeLoc(size, v & ~(1 << bit));
                }
            }
            case BCC -> {
                int base = pc;
                int disp = (byte) op;
                if (disp == 0)
                {
                    disp = (short) fetchWord();
                }
                int cond = (op >> 8) & 15;
                if (cond == 1)
                {
                    push(4, pc);
                    callLevel++;
                    pc = base + disp;
                }
                else if (condition(cond))
                {
                    pc = base + disp;
                }
            }
            case DBCC -> {
                int base = pc;
                int disp = (short) fetchWord();
                if (!condition((op >> 8) & 15))
                {
                    int count = (d[reg] - 1) & 0xFFFF;
                    writeD(reg, 2, count);
                    if (count != 0xFFFF)
                    {
                        pc = base + disp;
                    }
                }
            }
            case JMP -> pc = address(mode, reg, 4);
            case JSR -> {
                int target = address(mode, reg, 4);
                push(4, pc);
                callLevel++;
                pc = target;
            }
            case RTS -> {
                pc = pop(4);
                callLevel--;
            }
            case RTE -> {
                if (privileged(start))
                {
                    int newSr = pop(2);
                    pc = pop(4);
                    setSR(newSr);
                }
            }
            case MOVE_TO_SR -> {
                if (privileged(start))
                {
                    locate(mode, reg, 2);
                    setSR(readLoc(2));
                }
            }
            case MOVE_FROM_SR -> {
                locate(mode, reg, 2);
                writeLoc(2, sr);
            }
            default -> {
                // NOP
            }
        }
    }

    /** Register shifts LSL, LSR, ASL, ASR; the count is 1-8 or a data register modulo 64. */
    private void shift(int op, int size) {
        int reg = op & 7;
        int count = (op >> 9) & 7;
        if ((op & 0x20) != 0)
        {
            count = d[count] & 63;
        }
        else if (count == 0)
        {
            count = 8;
        }
        boolean left = (op & 0x100) != 0;
        boolean arithmetic = ((op >> 3) & 3) == 0;
        int mask = mask(size);
        int msb = msb(size);
        int v = d[reg] & mask;
        boolean carry = false;
        boolean overflow = false;
        for (int i = 0; i < count; i++)
        {
            if (left)
            {
                carry = (v & msb) != 0;
                v = (v << 1) & mask;
                overflow |= ((v & msb) != 0) != carry;
            }
            else
            {
                carry = (v & 1) != 0;
                v = arithmetic ? (v >>> 1) | (v & msb) : v >>> 1;
            }
        }
        writeD(reg, size, v);
        flags(v, size, arithmetic && overflow, carry);
        if (count > 0)
        {
            setX(carry);
        }
        cycles += 2 * count;
    }

    private boolean condition(int cond) {
        boolean c = (sr & C) != 0;
        boolean v = (sr & V) != 0;
        boolean z = (sr & Z) != 0;
        boolean n = (sr & N) != 0;
        return switch (cond)
        {
            case 0 -> true;
            case 1 -> false;
            case 2 -> !c && !z;
            case 3 -> c || z;
            case 4 -> !c;
            case 5 -> c;
            case 6 -> !z;
            case 7 -> z;
            case 8 -> !v;
            case 9 -> v;
            case 10 -> !n;
            case 11 -> n;
            case 12 -> n == v;
            case 13 -> n != v;
            case 14 -> !z && n == v;
            default -> z || n != v;
        };
    }

    /** Computes dest OP src for the arithmetic and logic instructions and sets the flags. */
    private int alu(int kind, int src, int dest, int size) {
        int r;
        switch (kind)
        {
            case ADD, ADDI, ADDQ:
                return add(src, dest, size);
            case SUB, SUBI, SUBQ:
                return sub(src, dest, size, true);
            case CMP, CMPI:
                sub(src, dest, size, false);
                return dest;
            case AND, ANDI:
                r = src & dest;
                break;
            case OR, ORI:
                r = src | dest;
                break;
            default:
                r = src ^ dest;
                break;
        }
        flags(r, size, false, false);
        return r;
    }

    private int add(int src, int dest, int size) {
        long m = mask(size) & 0xFFFFFFFFL;
        long sum = (src & m) + (dest & m);
        int r = (int) sum;
        boolean carry = sum > m;
        flags(r, size, ((src ^ r) & (dest ^ r) & msb(size)) != 0, carry);
        setX(carry);
        return r;
    }

    /** dest - src; X is only set for SUB/NEG, not for CMP. */
    private int sub(int src, int dest, int size, boolean setX) {
        long m = mask(size) & 0xFFFFFFFFL;
        long diff = (dest & m) - (src & m);
        int r = (int) diff;
        boolean borrow = diff < 0;
        flags(r, size, ((src ^ dest) & (r ^ dest) & msb(size)) != 0, borrow);
        if (setX)
        {
            setX(borrow);
        }
        return r;
    }

    /** Sets N and Z from the result, V and C as given; X is unchanged. */
    private void flags(int r, int size, boolean v, boolean c) {
        sr = (sr & ~0xF) | ((r & msb(size)) != 0 ? N : 0) | ((r & mask(size)) == 0 ? Z : 0)
                | (v ? V : 0) | (c ? C : 0);
    }

    private void setX(boolean x) {
        sr = x ? sr | X : sr & ~X;
    }

    /** Writes SR and switches the active stack pointer when the supervisor bit changes. */
    private void setSR(int value) {
        value &= 0xA71F;
        boolean wasSupervisor = (sr & SUPERVISOR) != 0;
        boolean isSupervisor = (value & SUPERVISOR) != 0;
        if (wasSupervisor && !isSupervisor)
        {
            ssp = a[7];
            a[7] = usp;
        }
        else if (!wasSupervisor && isSupervisor)
        {
            usp = a[7];
            a[7] = ssp;
        }
        sr = value;
    }

    private boolean privileged(int start) {
        if ((sr & SUPERVISOR) == 0)
        {
            exception(8, start);
            return false;
        }
        return true;
    }

    /** Pushes PC and SR on the supervisor stack and jumps through the vector. */
    private void exception(int vector, int returnPc) {
        int oldSr = sr;
        setSR((sr | SUPERVISOR) & ~0x8000);
        push(4, returnPc);
        push(2, oldSr);
        pc = read(vector * 4, 4);
    }

    private void push(int size, int value) {
        a[7] -= size;
        write(a[7], size, value);
    }

    private int pop(int size) {
        int v = read(a[7], size);
        a[7] += size;
        return v;
    }

    // Operands

    private void locate(int mode, int reg, int size) {
        if (mode < 2)
        {
            locKind = mode == 0 ? LOC_D : LOC_A;
            locVal = reg;
        }
        else if (mode == 7 && reg == 4)
        {
            locKind = LOC_IMM;
            locVal = size == 4 ? fetchLong() : fetchWord();
        }
        else
        {
            locKind = LOC_MEM;
            locVal = address(mode, reg, size);
        }
    }

    /** Reads the located operand, sign-extended from its size. */
    private int readLoc(int size) {
        int v = switch (locKind)
        {
            case LOC_D -> d[locVal];
            case LOC_A -> a[locVal];
            case LOC_MEM -> read(locVal, size);
            default -> locVal;
        };
        return size == 1 ? (byte) v : size == 2 ? (short) v : v;
    }

    private void writeLoc(int size, int value) {
        switch (locKind)
        {
            case LOC_D -> writeD(locVal, size, value);
            case LOC_A -> a[locVal] = value;
            default -> write(locVal, size, value);
        }
    }

    private void writeD(int reg, int size, int value) {
        int m = mask(size);
        d[reg] = (d[reg] & ~m) | (value & m);
    }

    /** Effective address of a memory mode; (An)+ and -(An) update the register. */
    private int address(int mode, int reg, int size) {
        int step = (size == 1 && reg == 7) ? 2 : size;
        switch (mode)
        {
            case 2:
                return a[reg];
            case 3:
                a[reg] += step;
                return a[reg] - step;
            case 4:
                a[reg] -= step;
                return a[reg];
            case 5:
                return a[reg] + (short) fetchWord();
            case 6:
                return indexed(a[reg]);
            default:
                switch (reg)
                {
                    case 0:
                        return (short) fetchWord();
                    case 1:
                        return fetchLong();
                    case 2:
                        return pc + (short) fetchWord();
                    default:
                        return indexed(pc);
                }
        }
    }

    private int indexed(int base) {
        int ext = fetchWord();
        int xn = (ext >> 12) & 7;
        int index = (ext & 0x8000) != 0 ? a[xn] : d[xn];
        if ((ext & 0x800) == 0)
        {
            index = (short) index;
        }
        return base + (byte) ext + index;
    }

    // Bus

    private int fetchWord() {
        int w = read(pc, 2);
        pc += 2;
        return w;
    }

    private int fetchLong() {
        int hi = fetchWord();
        return (hi << 16) | fetchWord();
    }

    private int read(int address, int size) {
        cycles += size == 4 ? 2 * wordCycles : wordCycles;
        return switch (size)
        {
            case 1 -> mem.readByte(address) & 0xFF;
            case 2 -> mem.readWord(address) & 0xFFFF;
            default -> mem.readLong(address);
        };
    }

    private void write(int address, int size, int value) {
        cycles += size == 4 ? 2 * wordCycles : wordCycles;
        switch (size)
        {
            case 1 -> mem.writeByte(address, value & 0xFF);
            case 2 -> mem.writeWord(address, value & 0xFFFF);
            default -> mem.writeLong(address, value);
        }
    }

    private static int mask(int size) {
        return size == 1 ? 0xFF : size == 2 ? 0xFFFF : -1;
    }

    private static int msb(int size) {
        return size == 1 ? 0x80 : size == 2 ? 0x8000 : 0x80000000;
    }
}
