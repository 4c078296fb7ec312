/*
 * Emulates a graphics display processor with a 16-byte register file and 64k of one-bit-per-pixel
 * video memory split into four 16k pages. A byte written to register 0 is decoded as a command:
 * characters and the two block shapes go through drawCharacter, the three vector forms go through
 * doVectorBresenham, and the rest clear memory or registers. Every drawing path ends in drawPixel,
 * which reads the pen and cyclic bits of CTRL1 and writes into the page chosen by writeGDP64Page.
 * Characters and vectors leave the X/Y registers at their end point, so the next command continues
 * from there. Register reads return the stored bytes, and the status register also shows the
 * VBlank bit set and cleared by vblStart and vblEnd.
 */
package NKC.hardware;

import NKC.Hardware;

import java.nio.ByteBuffer;

/**
 * Implementierung des Video-Chips GDP64K
 * Grundeinstellung Steuerregister 1: 0x0B (Stift unten, Stift, zyklisch)
 */
public class GDP64K implements Hardware {
    public static final int DEFAULT_ADDR = -144;

    /**
     * Only stored and returned here; none of the register methods below compare against it.
     */
    private int baseaddr;    // Basisadresse, unter der der Chip angesprochen wird
    /**
     * Sixteen register bytes indexed by register number, matching the REG_* constants; writeWord
     * and readWord treat two neighbouring entries as one 16-bit value, high byte first.
     */
    private final byte[] regs;
    /**
     * Each 16k page holds 256 rows of 64 bytes, which is 512 pixels per row, and the four pages
     * together fill the 0x10000 bytes. Only absolute get and put are used, so the buffer's
     * position is never moved by this class.
     */
    private final ByteBuffer display;    // 64k Videospeicher
    /**
     * Last raw page-register value; baseWrite and baseRead are derived from it in writeGDP64Page
     * and have to change together with it.
     */
    private byte page;
    private int baseWrite;  // Seitenanfang für Schreibzugriff
    private int baseRead;   // Seitenanfang für Lesezugriff
    /**
     * drawCharacter reads glyph rows from whichever table this points to; reset does not touch it,
     * so a setCharSet choice survives a reset.
     */
    private byte[] charset;        // Pointer auf Zeichensatz CHARSET_ORIGINAL oder CHARSET_OPTIMIZED
    private boolean activeVBL = false;

    /**
     * regs and display are allocated before reset runs, because reset writes through both of them;
     * charset is set here and nowhere in reset.
     */
    public GDP64K() {
        regs = new byte[0x10];
        display = ByteBuffer.allocateDirect(0x10000);
        page = 0;
        baseWrite = 0;
        baseRead = 0;
        charset = CHARSET_ORIGINAL;
        reset();
    }

    /**
     * final because the constructor calls it, so no subclass override can run during construction.
     * It zeroes all sixteen registers, both page bases and the entire 64k buffer rather than only
     * the visible page; charset and baseaddr are left alone.
     */
    @Override
    public final void reset() {
        for (int regno = 0; regno < regs.length; regno++) {
            regs[regno] = 0; // Register löschen
        }
        page = 0;
        baseWrite = 0;
        baseRead = 0;
        for (int addr = 0; addr < display.capacity(); addr++) {
            display.put(addr, (byte) 0); // Speicher löschen
        }
        // Must follow the register loop, which would otherwise zero it again; by the CTRL1 masks
        // below, 0x0B is bits 0, 1 and 3, that is pen down, pen rather than eraser, and cyclic
        // wrapping.
        regs[1] = 0x0B;    // Startwert Steuerregister
    }

    @Override
    public void setBaseAddr(int addr) {
        baseaddr = addr;
    }

    @Override
    public int getBaseAddr() {
        return baseaddr;
    }

    /**
     * Method setCharSet
     * Einstellen, welcher Zeichensatz für die Darstellung von Zeichen verwendet wird
     *
     * @param charset 0: Original (Standard), 1: optimiert
     */
    public void setCharSet(int charset) {
        // Any value other than 0 or 1 matches no case and leaves the current table selected.
        switch (charset) {
            case 0:
                this.charset = CHARSET_ORIGINAL;
                break;
            case 1:
                this.charset = CHARSET_OPTIMIZED;
                break;
        }
    }

    /**
     * Method getReadBaseAddress
     * Die aktuelle Basisadresse für den Lesezugriff auf den Videospeicher
     *
     * @return Lesebasisadresse
     */
    public int getReadBaseAddress() {
        // Always a multiple of 0x4000 taken from bits 5/4 of the page register; this class only
        // hands it out and does no reads through it.
        return baseRead;
    }

    /**
     * Der "direct Buffer" ist 64 k groß und wird nie re-allokiert.
     *
     * @return bytebuffer mit der Displayinformation
     **/
    public ByteBuffer getMemoryBuffer() {
        // Returns the field itself, so every later drawing command is visible through the returned
        // buffer without calling this again.
        return display;
    }

    /*
     * GDP64K-Register
     */
    private final int CMD_PEN_SELECTION = 0x00;
    private final int CMD_ERASER_SELECTION = 0x01;
    private final int CMD_PEN_ERASER_DOWN = 0x02;
    private final int CMD_PEN_ERASER_UP = 0x03;
    private final int CMD_CLEAR_SCREEN = 0x04;        // Löscht den Bildschirminhalt
    private final int CMD_CLEAR_XY = 0x05;
    private final int CMD_CLEAR_SCREEN_XY = 0x06;    // Löscht den Bildschirminhalt und X- und Y-Register
    private final int CMD_CLEAR_ALL = 0x07;            // Löscht Bildschirminhalt und X-, Y-sowie Kontrollregister
    /**
     * Both block commands draw glyph entries 128 and 129 of the active character table through
     * drawCharacter, so they use the same scaling, tilt and X advance as text.
     */
    private final int CMD_DRAW_BLOCK_5X8 = 0x0A;    // Zeichnet einen Patch(?) von 5x8 Pixeln
    private final int CMD_DRAW_BLOCK_4X4 = 0x0B;    // Zeichnet einen Patch von 4x4 Pixeln
    private final int CMD_CLEAR_X = 0x0D;            // X-Register löschen
    private final int CMD_CLEAR_Y = 0x0E;            // Y-Register löschen
    @SuppressWarnings("unused")
    private final int CMD_DMA = 0x0F;                // Übertragung der Pixelinformation mit DMA-Transfer

    /**
     * Indices into regs, equal to the register numbers served by the writeGDP64RegN and
     * readGDP64RegN methods.
     */
    private final int REG_STATUS = 0x00;
    private final int REG_CTRL1 = 0x01;
    private final int REG_CTRL2 = 0x02;
    private final int REG_CSIZE = 0x03;
    private final int REG_DELTAX = 0x05;
    private final int REG_DELTAY = 0x07;

    /**
     * X and Y are 12-bit positions split over two registers each; the MSB register keeps four
     * bits, giving 0..4095, of which drawPixel can show 0..511 in X and 0..255 in Y.
     */
    private final int REG_X_MSB = 0x08;
    private final int REG_X_LSB = 0x09;
    private final int REG_Y_MSB = 0x0A;
    private final int REG_Y_LSB = 0x0B;

    /**
     * Für die GDP64K-Register scheint es Unterschiede zwischen Lese- und Schreibzugriffen zu geben.
     * Die Lesezugriffe werden auf die internen Register ausgeführt, die Schreibzugriffe haben zusätzlich Seiteneffekte.
     */

    public void writeWord(int offset, int value) {
        // With offset 0 the high byte is executed as a command instead of being stored, and the
        // low byte then goes to regs[1]. For other offsets both bytes are stored as they are,
        // without the masks the single-register writers apply: writeWord(8, 0x012C) leaves regs[8]
        // = 0x01 and regs[9] = 0x2C. An offset above 14 reaches past the 16 entries and throws
        // ArrayIndexOutOfBoundsException.
        if (offset == 0) {
            writeGDP64Reg0((value >> 8) & 0x00FF);
        } else {
            regs[offset] = (byte) ((value >> 8) & 0x00FF);
        }
        regs[offset + 1] = (byte) (value & 0x00FF);
    }

    public void writeLong(int offset, int value) {
        // Long accesses are only logged to standard error; no register or memory changes.
        System.err.println("GDP.writeLong() " + offset);
    }

    public int readWord(int offset) {
        // Big-endian pair: regs[8] = 0x01 and regs[9] = 0x2C read back as 0x012C = 300. The 0xFF
        // masks stop negative bytes from sign-extending into the result. The same offset limit as
        // in writeWord applies.
        return (regs[offset] & 0x00FF) << 8 | (regs[offset + 1] & 0x00FF);
    }

    public int readLong(int offset) {
        // Logs the access and always returns 0.
        System.err.println("GDP.readLong() " + offset);
        return 0;
    }

    /**
     * Decodes the command byte by range: 0x20–0x7F draw a character, 0x80 and up a short vector,
     * 0x10–0x17 and 0x18–0x1F the two long-vector forms, and 0x00–0x0F go to the switch. The value
     * is expected as an unsigned byte; a negative value reaches the switch, matches no case and
     * does nothing.
     */
    public void writeGDP64Reg0(int value) {
        if (value >= 0x20 & value <= 0x7F) {
            // Zeichenausgabe
            drawCharacter(value);
        } else if (value >= 0x80) {
            // Kurzvektor, Strichlänge 0..3
            drawVectorShort(value);
        } else if (value >= 0x10 & value <= 0x17) {
            // Anzahl der Pixel steht in GDP_DeltaX / GDP_DeltaY
            drawVectorLongV1(value);
        } else if (value >= 0x18 & value <= 0x1F) {
            // Länge ist das Maximum von GDP_DeltaX und GDP_DeltaY
            drawVectorLongV2(value);
        } else {
            // Codes 0x08, 0x09, 0x0C and 0x0F only write a message to standard error; they change
            // no state.
            switch (value) {
                case CMD_PEN_SELECTION:
                    // With bit 1 set, drawPixel sets pixel bits instead of clearing them.
                    regs[REG_CTRL1] |= CTRL1_PEN_ERASER;  // Bit1 setzen
                    break;
                case CMD_ERASER_SELECTION:
                    // 0xFD is the inverse of CTRL1_PEN_ERASER within a byte, so only bit 1 changes
                    // and drawPixel switches to clearing bits.
                    regs[REG_CTRL1] &= 0xFD; // Bit1 löschen
                    break;
                case CMD_PEN_ERASER_DOWN:
                    // drawPixel writes only while bit 0 is set.
                    regs[REG_CTRL1] |= CTRL1_PENDOWN_PENUP;  // LP Down
                    break;
                case CMD_PEN_ERASER_UP:
                    // 0xFE clears only bit 0; later characters and vectors still move X/Y but
                    // leave memory untouched.
                    regs[REG_CTRL1] &= 0xFE; // LP UP
                    break;
                case CMD_CLEAR_SCREEN:
                    // Clears only the current write page chosen by the page register, not all 64k.
                    clearScreen();
                    break;
                case CMD_CLEAR_XY:
                    clearXREG();
                    clearYREG();
                    break;
                case CMD_CLEAR_SCREEN_XY:
                    clearScreen();
                    clearXREG();
                    clearYREG();
                    break;
                case CMD_CLEAR_ALL:
                    clearScreen();
                    // clearREGS also zeroes CTRL1, so after this command the pen is up and nothing
                    // is drawn until command 0x02 sets bit 0 again. The status register and the
                    // page selection are kept.
                    clearREGS();
                    break;
                case 0x08:
                    System.err.println("GDP64K: Kommando 0x08");
                    break;
                case 0x09:
                    System.err.println("GDP64K: Kommando 0x09");    // Dummyimplementierung
                    break;
                case CMD_DRAW_BLOCK_5X8:
                    drawRectangle();
                    break;
                case CMD_DRAW_BLOCK_4X4:
                    drawSquare();
                    break;
                case 0x0C:
                    System.err.println("GDP64K: Kommando 0x0C");
                    break;
                case CMD_CLEAR_X:
                    clearXREG();
                    break;
                case CMD_CLEAR_Y:
                    clearYREG();
                    break;
                case 0x0F:
                    System.err.println("GDP64K: Kommando 0x0F");
                default:
                    // allg. Dummyimplementierung
                    break;
            }
        }
    }

    public void writeGDP64Reg1(int value) {
        // Bit 7 is dropped, so only the seven CTRL1 flags defined further down can be set this
        // way.
        regs[REG_CTRL1] = (byte) (value & 0x7F);
    }

    public void writeGDP64Reg2(int value) {
        // Only the low four bits survive: line type in bits 0–1 and orientation in bits 2–3.
        regs[REG_CTRL2] = (byte) (value & 0x0F);
    }

    public void writeGDP64Reg3(int value) {
        // The high nibble is the X scale and the low nibble the Y scale read by drawCharacter; a
        // zero nibble makes characters draw nothing, and a zero X scale also stops X from
        // advancing.
        regs[REG_CSIZE] = (byte) (value & 0xFF);
    }

    // register unimplemented
    public void writeGDP64Reg4(int value) {
    }

    public void writeGDP64Reg5(int value) {
        // Unsigned 8-bit length used by both long-vector commands; V2 takes the larger of this and
        // DELTAY.
        regs[REG_DELTAX] = (byte) (value & 0xFF);
    }

    // register unimplemented
    public void writeGDP64Reg6(int value) {
    }

    public void writeGDP64Reg7(int value) {
        regs[REG_DELTAY] = (byte) (value & 0xFF);
    }

    // GDP_XREG higher 4 Bit
    public void writeGDP64Reg8(int value) {
        // Keeping four bits here is what limits X to 12 bits; the same holds for Y in
        // writeGDP64RegA.
        regs[REG_X_MSB] = (byte) (value & 0x0F);
    }

    public void writeGDP64Reg9(int value) {
        regs[REG_X_LSB] = (byte) (value & 0xFF);
    }

    // GDP_YREG higher 4 Bit
    public void writeGDP64RegA(int value) {
        regs[REG_Y_MSB] = (byte) (value & 0x0F);
    }

    // GDP_YREG lower 8 Bit
    public void writeGDP64RegB(int value) {
        regs[REG_Y_LSB] = (byte) (value & 0xFF);
    }

    // unimplemented
    public void writeGDP64RegC(int value) {
    }

    // unimplemented
    public void writeGDP64RegD(int value) {
    }

    // unimplemented
    public void writeGDP64RegE(int value) {
    }

    // unimplemented
    public void writeGDP64RegF(int value) {
    }

    /**
     * Beginn des VBlank: VBL-Bit im Statusregister setzen.
     */
    public void vblStart() {
        // Sets bit 1 of the status register, which readGDP64Reg0 reports together with the
        // always-on bits 0 and 2.
        regs[REG_STATUS] |= 2; // VBL setzen
        activeVBL = true;
    }

    /**
     * VBlank-Status beim Video-Refresh zurücksetzen.
     */
    public void vblEnd() {
        // 0xFD clears only bit 1 and leaves any other status bits as they are.
        regs[REG_STATUS] &= 0xFD; // VBL löschen
        activeVBL = false;
    }

    /**
     * Steuer- und Statusregister mit IRQ-Zugriff
     * <p>
     * 16   CTRL1, IRQ-Control: LPEN (HS) / GDP_LPEN_Req = 1
     * 32   CTRL1, IRQ-Control: VBL (HS) / VBL oder VIDEO_RESET = 1
     * 64   CTRL1, IRQ-Control: READY (IRQ) / Laufende Operation beendet
     */
    public int readGDP64Reg0() {
        // Bits 0 and 2 are forced on only in the returned value, not in regs[REG_STATUS]. The
        // status byte is changed only by reset and the two VBlank methods, so this returns 0x07
        // during VBlank and 0x05 otherwise.
        return regs[REG_STATUS] | 0x05;    // Bit 0 und 2 immer gesetzt
    }

    // Modus für Lightpen und IRQ
    public int readGDP64Reg1() {
        // No mask is applied here, unlike readGDP64Reg8.
        return regs[REG_CTRL1];
    }

    // Einstellungen der Darstellung des Zeichensatzes
    public int readGDP64Reg2() {
        return regs[REG_CTRL2];
    }

    public int readGDP64Reg3() {
        // regs holds signed bytes, so this and the other plain register reads return them
        // sign-extended: a stored 0xC8 comes back as -56, and a caller wanting 0..255 has to mask
        // with 0xFF.
        return regs[REG_CSIZE];
    }

    public int readGDP64Reg4() { // unimplemented
        return 0;
    }

    public int readGDP64Reg5() {
        return regs[REG_DELTAX];
    }

    public int readGDP64Reg6() { // unimplemented
        return 0;
    }

    public int readGDP64Reg7() {
        return regs[REG_DELTAY];
    }

    // 4 MSB von X
    public int readGDP64Reg8() {
        // The mask matches the four bits kept by writeGDP64Reg8.
        return regs[REG_X_MSB] & 0x0F;
    }

    // 8 LSB von X
    public int readGDP64Reg9() {
        return regs[REG_X_LSB];
    }

    // 4 MSB von Y
    public int readGDP64RegA() {
        return regs[REG_Y_MSB] & 0x0F;
    }

    // 8 LSB von Y
    public int readGDP64RegB() {
        return regs[REG_Y_LSB];
    }

    // unimplemented
    public int readGDP64RegC() {
        return 0;
    }

    // unimplemented
    public int readGDP64RegD() {
        return 0;
    }

    // unimplemented
    public int readGDP64RegE() {
        return 0;
    }

    // unimplemented
    public int readGDP64RegF() {
        return 0;
    }

    // Bits 7/6 der Seitenangabe wählen die Schreibseite, Bits 5/4 die Leseseite (eine der vier 16k-Seiten)
    public void writeGDP64Page(int value) {
        // Example 0xD0: bits 7/6 are 11 and bits 5/4 are 01, so baseWrite = 0xC0 << 8 = 0xC000
        // (page 3) and baseRead = 0x10 << 10 = 0x4000 (page 1). The two shift widths differ so
        // that both two-bit fields land on multiples of 0x4000. Bits 3..0 are stored in page but
        // have no effect.
        page = (byte) (value & 0xFF);
        baseWrite = (page & 0xC0) << 8;
        baseRead = (page & 0x30) << 10;
    }

    public int readGDP64Page() {
        // page is a byte, so values from 0x80 up read back sign-extended, for example 0xD0 as -48.
        return page;
    }

    /**
     * Kommandoabarbeitung in der GDP
     * <p>
     * Interne Hilfsroutinen für GDP-Kommandos
     */
    private void clearXREG() {
        regs[REG_X_MSB] = 0;
        regs[REG_X_LSB] = 0;
    }

    private void clearYREG() {
        regs[REG_Y_MSB] = 0;
        regs[REG_Y_LSB] = 0;
    }

    private void clearREGS() {
        // Everything except the status register is zeroed, so CTRL1 ends up as pen up and eraser
        // selected.
        regs[REG_CTRL1] = 0;
        regs[REG_CTRL2] = 0;
        regs[REG_CSIZE] = 0;
        regs[REG_DELTAX] = 0;
        regs[REG_DELTAY] = 0;
        regs[REG_X_MSB] = 0;
        regs[REG_X_LSB] = 0;
        regs[REG_Y_MSB] = 0;
        regs[REG_Y_LSB] = 0;
    }

    private void clearScreen() {
        // With baseWrite 0xC000 this clears 0xC000..0xFFFF; baseWrite is always page-aligned, so
        // the range never passes the end of the buffer.
        final int maxAddr = baseWrite + 0x4000;    // eine Seite: 64*256 Bytes = 512*256 Pixel, 16k
        for (int addr = baseWrite; addr < maxAddr; addr++) {
            display.put(addr, (byte) 0);
        }
    }

    /**
     * Setzt bzw. löscht (Stift/Radierer) ein Pixel der 512x256 Pixel großen Schreibseite,
     * sofern der Stift unten ist. Im zyklischen Modus werden die Koordinaten umgebrochen.
     */
    private void drawPixel(int xpos, int ypos) {
        // With the pen up nothing is written, while the callers still move X/Y.
        if ((regs[REG_CTRL1] & CTRL1_PENDOWN_PENUP) == CTRL1_PENDOWN_PENUP) {
            // Zyklischer Modus
            if ((regs[REG_CTRL1] & CTRL1_CYCLIC_MODE) == CTRL1_CYCLIC_MODE) {
                // floorMod keeps the results non-negative: x = -1 becomes 511 and y = 256 becomes
                // 0. Without cyclic mode such points fail the range check below and are silently
                // dropped.
                xpos = Math.floorMod(xpos, 512);
                ypos = Math.floorMod(ypos, 256);
            }

            if (xpos >= 0 & xpos < 512 & ypos >= 0 & ypos < 256) {
                // 64 bytes per row with the leftmost pixel in bit 7. Example: x = 13, y = 2 on
                // page 0 gives address 2*64 + 13/8 = 129 and bit 7 - 5 = 2, mask 0x04. Because
                // baseWrite is page-aligned and the row offset stays below 0x4000, the address
                // stays inside the write page.
                int address = (baseWrite + ypos * 64 + (xpos / 8)) & 0xFFFF;
                int bitpos = 7 - (xpos % 8);
                byte content = display.get(address);
                // Pen sets the bit and eraser clears it; the other seven pixels in the same byte
                // keep their values.
                if ((regs[REG_CTRL1] & CTRL1_PEN_ERASER) == CTRL1_PEN_ERASER) {
                    content |= (1 << bitpos);
                } else {
                    content &= ~(1 << bitpos);
                }
                display.put(address, content);
            }
        }
    }

    /**
     * Masks for CTRL1; drawPixel tests bits 0, 1 and 3, which are exactly the bits reset puts into
     * 0x0B.
     */
    private final byte CTRL1_PENDOWN_PENUP = 0b00000001;    // 1: Stift/Radierer unten, 0: oben
    private final byte CTRL1_PEN_ERASER = 0b00000010;    // 0: Radierer, 1: Stift
    private final byte CTRL1_HIGHSPEED_MODE = 0b00000100;    // 1: high speed
    private final byte CTRL1_CYCLIC_MODE = 0b00001000;    // 0: sequenziell, 1: cyclic
    private final byte CTRL1_LIGHTPEN_IRQ = 0b00010000;    // 1: IRQ an
    private final byte CTRL1_VBL_IRQ = 0b00100000;    // 1: IRQ an
    private final byte CTRL1_READY_IRQ = 0b01000000;    // 1: IRQ an
    /**
     * CTRL2 layout: bits 0–1 line type, bits 2–3 orientation; drawCharacter tests the two
     * orientation bits separately through ORIENTATION_TILTED and ORIENTATION_VERTICAL.
     */
    private final byte CTRL2_CHAR_LINETYPE = 0b00000011;
    private final byte CTRL2_CHAR_ORIENTATION =
            0b00001100;    // 11: vertical-kippend, 10: vertical, 01: kippend, 00: horizontal
    private final byte ORIENTATION_TILTED = 0b00000100;    // kippend
    private final byte ORIENTATION_VERTICAL = 0b00001000;    // vertikal
    private final byte LINETYPE_CONTINUOUS = 0b00000000;
    private final byte LINETYPE_DOTTED = 0b00000001;
    private final byte LINETYPE_DASHED = 0b00000010;
    private final byte LINETYPE_DOTTED_DASHED = 0b00000011;

    //--------------------------------------------------------------------------------------------------
    //	Zeichnet ein Zeichen des aktuellen Zeichensatzes an der Position aus X- und Y-Register,
    //	skaliert nach REG_CSIZE, und rückt das X-Register um 6 Spalten weiter.
    //
    private void drawCharacter(int value) {
        int charsetaddr;

        // Zeichenposition in Bildschirmkoordinaten
        int XPOS = (regs[REG_X_MSB] & 0xFF) << 8;
        XPOS += (regs[REG_X_LSB] & 0xFF);
        int YPOS = (regs[REG_Y_MSB] & 0xFF) << 8;
        YPOS += (regs[REG_Y_LSB] & 0xFF);
        // Skalierung des Zeichens
        int XSCALE = (regs[REG_CSIZE] & 0xF0) >> 4;
        int YSCALE = (regs[REG_CSIZE] & 0x0F);

        // Orientation only changes the drawing when the tilted bit is set; vertical on its own
        // leaves the glyph unchanged.
        boolean vertical = (regs[REG_CTRL2] & ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
        boolean tilted = (regs[REG_CTRL2] & ORIENTATION_TILTED) == ORIENTATION_TILTED;

        // Eight bytes per glyph, starting at code 32: 'A' (65) starts at (65 - 32) * 8 = 264 and
        // block code 129 at 776. The callers in this class pass only 0x20–0x7F, 128 and 129, which
        // stay inside both tables.
        charsetaddr = (value - 32) << 3;
        // Table row 7 is drawn at y offset 0 and row 0 at 7 * YSCALE; within a row, bit 4 is the
        // leftmost column at x offset 0 and bit 0 the rightmost at 4 * XSCALE. Bits 5–7 of each
        // byte are ignored.
        for (int row = 7; row >= 0; row--) {
            byte c = charset[charsetaddr + row];
            for (int col = 4; col >= 0; col--) {
                boolean pix = ((c >> col) & 1) == 1;
                for (int xs = 0; xs < XSCALE; xs++) {
                    for (int ys = 0; ys < YSCALE; ys++) {
                        int xpos = XPOS + XSCALE * (4 - col) + xs;
                        int ypos = YPOS + YSCALE * (7 - row) + ys;
                        // Zero bits are skipped rather than erased, so the glyph is laid over
                        // whatever is already on the page.
                        if (pix) {
                            drawPixel(xpos, ypos);
                        }
                    }
                }
            }
            // Each later row is shifted one pixel further than the one before: row 7 at +0 and row
            // 0 at +7 in X, or at -7 in Y when vertical is also set.
            if (tilted) {
                if (vertical) {
                    YPOS--;
                } else {
                    XPOS++;
                }
            }
        }
        // The loop made eight shifts, one after every row including the last, so this undoes them
        // before the advance.
        if (tilted) {
            if (vertical) {
                YPOS += 8;
            } else {
                XPOS -= 8;
            }
        }
        // The advance is six cells of XSCALE, five glyph columns plus one gap; with XSCALE 2, X
        // moves by 12. Y is never changed by a character.
        XPOS += 6 * XSCALE;

        // Stored back as 12 bits, so X wraps after 4095.
        regs[REG_X_MSB] = (byte) ((XPOS & 0x0F00) >> 8);
        regs[REG_X_LSB] = (byte) (XPOS & 0x00FF);
    }
    // ----------------------------------------------------------------------------

    /**
     * Großes Rechteck 5x8
     * Zeichenoperation 5 x 8-Block
     * GDP-Befehl 0Ah
     */
    private void drawRectangle() {
        // 0x0A, RECHTECK 5x8 Block
        drawCharacter(128);
    }

    /**
     * Kleines Rechteck 4x4
     * Zeichenoperation 4x4 Block
     * GDP-Befehl 0Bh
     */
    private void drawSquare() {
        // 0x0B QUADRAT 4x4 Block
        drawCharacter(129);
    }

    //---------------------------------------------------------------------------------------------
    //*  Erzeuge Short-Vektor in eine der 8 Richtungen (Bits 0-2),
    //*  Länge in Y aus Bits 3-4, Länge in X aus Bits 5-6
    //---------------------------------------------------------------------------------------------
    private final int[] dirs_hor = {1, 1, 0, -1, 0, 1, -1, -1};
    /**
     * Together with dirs_hor this gives the unit step for direction 0..7: 0 (+1,0), 1 (+1,+1), 2
     * (0,+1), 3 (-1,+1), 4 (0,-1), 5 (+1,-1), 6 (-1,0), 7 (-1,-1). drawVectorShort and
     * drawVectorLongV2 both index it.
     */
    private final int[] dirs_ver = {0, 1, 1, 1, -1, -1, 0, -1};

    private void drawVectorShort(int value) {
        // Example 0xB1: direction 1, deltay (0x10 >> 3) = 2, deltax (0x20 >> 5) = 1, so the end
        // point is (x1 + 1, y1 + 2). Bit 7 only routes the command here, and a direction with a 0
        // component ignores the matching length.
        int direction = value & 0b00000111;
        int deltay = (value & 0b00011000) >> 3;
        int deltax = (value & 0b01100000) >> 5;

        // Start point rebuilt from the 12-bit X/Y registers.
        int x1 = (regs[REG_X_MSB] & 0x0F) * 256 + (regs[REG_X_LSB] & 0xFF);
        int y1 = (regs[REG_Y_MSB] & 0x0F) * 256 + (regs[REG_Y_LSB] & 0xFF);
        int x2 = x1 + deltax * dirs_hor[direction];
        int y2 = y1 + deltay * dirs_ver[direction];

        // The start pixel is drawn too, so a chain of vectors draws each joint twice; with both
        // lengths 0 only that single point is passed to drawPixel.
        doVectorBresenham(x1, y1, x2, y2);

        // The end point becomes the new position even where drawPixel dropped pixels; a negative
        // result wraps into 12 bits, so x2 = -1 is stored as 0x0F and 0xFF, which is 4095.
        regs[REG_X_MSB] = (byte) ((x2 >> 8) & 0x0F);
        regs[REG_X_LSB] = (byte) (x2 & 0x00FF);
        regs[REG_Y_MSB] = (byte) ((y2 >> 8) & 0x0F);
        regs[REG_Y_LSB] = (byte) (y2 & 0x00FF);
    }

    //---------------------------------------------------------------------------------------------
    //* Bit 0 gesetzt: Diagonalvektor mit deltax/deltay (Bit 1: negatives X, Bit 2: negatives Y),
    //* sonst horizontaler bzw. vertikaler Vektor, Richtung aus Bit 1-2
    //* Steuerdaten in GDP_DeltaX, GDP_DeltaY
    //---------------------------------------------------------------------------------------------
    private void drawVectorLongV1(int value) {
        int x1 = (regs[REG_X_MSB] & 0x0F) * 256 + (regs[REG_X_LSB] & 0xFF);
        int y1 = (regs[REG_Y_MSB] & 0x0F) * 256 + (regs[REG_Y_LSB] & 0xFF);
        // Both deltas are unsigned 0..255 before any sign is applied.
        int deltax = regs[REG_DELTAX] & 0x00FF;
        int deltay = regs[REG_DELTAY] & 0x00FF;
        int x2, y2;

        // Example 0x13: bit 0 set (diagonal), bit 1 set negates X, bit 2 clear; with DELTAX 10 and
        // DELTAY 4 from (100,50) the line ends at (90,54).
        if ((value & 0x1) == 1) {
            // Diagonalvektor
            if ((value & 0x2) == 2) {
                deltax = -deltax;
            }
            if ((value & 0x4) == 4) {
                deltay = -deltay;
            }
            x2 = x1 + deltax;
            y2 = y1 + deltay;
            doVectorBresenham(x1, y1, x2, y2);
        } else {
            // horizontale bzw. vertikale Richtung
            switch ((value & 0b110) >> 1) {
                case 0:
                    deltay = 0;
                    break;    // horizontal, +X
                case 1:
                    deltax = 0;
                    break;    // vertikal, +Y
                case 2:
                    deltax = 0;
                    deltay = -deltay;
                    break;    // vertikal, -Y
                case 3:
                    deltay = 0;
                    deltax = -deltax;
                    break;    // horizontal, -X
            }
            x2 = x1 + deltax;
            y2 = y1 + deltay;
            doVectorBresenham(x1, y1, x2, y2);
        }

        // Same 12-bit write-back and wrapping as in drawVectorShort.
        regs[REG_X_MSB] = (byte) ((x2 >> 8) & 0x0F);
        regs[REG_X_LSB] = (byte) (x2 & 0x00FF);
        regs[REG_Y_MSB] = (byte) ((y2 >> 8) & 0x0F);
        regs[REG_Y_LSB] = (byte) (y2 & 0x00FF);
    }

    //---------------------------------------------------------------------------------------------
    //*  Erzeuge Long-Vektor in eine der 8 Richtungen (Bits 0-2),
    //*  Länge ist das Maximum von GDP_DeltaX und GDP_DeltaY
    //---------------------------------------------------------------------------------------------
    private void drawVectorLongV2(int value) {
        // Example 0x1B: direction 3, step (-1,+1); with DELTAX 10 and DELTAY 4 the length is 10,
        // so from (100,50) the line ends at (90,60). The smaller delta has no effect.
        int direction = value & 7;
        int length = Integer.max(regs[REG_DELTAX] & 0x00FF, regs[REG_DELTAY] & 0x00FF);

        int x1 = (regs[REG_X_MSB] & 0x0F) * 256 + (regs[REG_X_LSB] & 0xFF);
        int y1 = (regs[REG_Y_MSB] & 0x0F) * 256 + (regs[REG_Y_LSB] & 0xFF);
        int x2 = x1 + length * dirs_hor[direction];
        int y2 = y1 + length * dirs_ver[direction];

        doVectorBresenham(x1, y1, x2, y2);

        regs[REG_X_MSB] = (byte) ((x2 >> 8) & 0x0F);
        regs[REG_X_LSB] = (byte) (x2 & 0x00FF);
        regs[REG_Y_MSB] = (byte) ((y2 >> 8) & 0x0F);
        regs[REG_Y_LSB] = (byte) (y2 & 0x00FF);
    }

    //---------------------------------------------------------------------------------------------
    //*		  allgemeine Darstellung eines Vektors von (x1, y1) nach (x2,y2) als Bresenham'sche Linie
    //---------------------------------------------------------------------------------------------
    private void doVectorBresenham(int x1, int y1, int x2, int y2) {
        // Error-term line that covers all eight octants through the sx and sy steps; each pass
        // moves in X, in Y or in both. Trace (0,0) to (3,1): dx 3, dy 1, err 2, giving the points
        // (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);

        // When the two coordinates are equal the chosen sign never matters: with dx = 0, e2 = -2 *
        // dy never exceeds -dy, so X is never stepped.
        int sx = (x1 < x2) ? 1 : -1;
        int sy = (y1 < y2) ? 1 : -1;

        int err = dx - dy;

        while (true) {
            drawPixel(x1, y1);
            // The check follows the drawing, so both end points always reach drawPixel and a
            // zero-length line passes exactly one point.
            if (x1 == x2 && y1 == y2) {
                break;
            }
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    // -------------------------------------------------------------------------------
    // Zeichensätze: 8 Bytes pro Zeichen, 5 Bit breit, Codes 32 bis 129
    // -------------------------------------------------------------------------------
    private static final byte[] CHARSET_ORIGINAL = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,        //  32 Space
            0x04, 0x04, 0x04, 0x04, 0x04, 0x00, 0x04, 0x00,        //  33 !
            0x0A, 0x0A, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00,        //  34 "
            0x0A, 0x1F, 0x0A, 0x1F, 0x0A, 0x00, 0x00, 0x00,        //  35 #
            0x04, 0x0F, 0x14, 0x0E, 0x05, 0x1E, 0x04, 0x00,        //  36 $
            0x18, 0x19, 0x02, 0x04, 0x08, 0x13, 0x03, 0x00,        //  37 %
            0x0C, 0x12, 0x14, 0x08, 0x15, 0x12, 0x0D, 0x00,        //  38 &
            0x06, 0x06, 0x02, 0x04, 0x00, 0x00, 0x00, 0x00,        //  39 '
            0x02, 0x04, 0x08, 0x08, 0x08, 0x04, 0x02, 0x00,        //  40 (
            0x08, 0x04, 0x02, 0x02, 0x02, 0x04, 0x08, 0x00,        //  41 )
            0x04, 0x15, 0x0E, 0x1F, 0x0E, 0x15, 0x04, 0x00,        //  42 *
            0x00, 0x04, 0x04, 0x1F, 0x04, 0x04, 0x00, 0x00,        //  43 +
            0x00, 0x00, 0x00, 0x00, 0x06, 0x06, 0x02, 0x04,        //  44 ,
            0x00, 0x00, 0x00, 0x1F, 0x00, 0x00, 0x00, 0x00,        //  45 -
            0x00, 0x00, 0x00, 0x00, 0x00, 0x0C, 0x0C, 0x00,        //  46 .
            0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x00, 0x00,        //  47 /
            0x0C, 0x12, 0x12, 0x12, 0x12, 0x12, 0x0C, 0x00,        //  48 0
            0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x04, 0x00,        //  49 1
            0x0E, 0x11, 0x01, 0x06, 0x08, 0x10, 0x1F, 0x00,        //  50 2
            0x1F, 0x01, 0x02, 0x06, 0x01, 0x01, 0x1E, 0x00,        //  51 3
            0x12, 0x12, 0x12, 0x1F, 0x02, 0x02, 0x02, 0x00,        //  52 4
            0x1F, 0x10, 0x1E, 0x01, 0x01, 0x01, 0x1E, 0x00,        //  53 5
            0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E, 0x00,        //  54 6
            0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x10, 0x00,        //  55 7
            0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E, 0x00,        //  56 8
            0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C, 0x00,        //  57 9
            0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x00, 0x00,        //  58 :
            0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x04, 0x08,        //  59 ;
            0x02, 0x04, 0x08, 0x10, 0x08, 0x04, 0x02, 0x00,        //  60 <
            0x00, 0x00, 0x1F, 0x00, 0x1F, 0x00, 0x00, 0x00,        //  61 =
            0x08, 0x04, 0x02, 0x01, 0x02, 0x04, 0x08, 0x00,        //  62 >
            0x0E, 0x11, 0x01, 0x02, 0x04, 0x00, 0x04, 0x00,        //  63 ?
            0x0E, 0x11, 0x17, 0x15, 0x17, 0x10, 0x0F, 0x00,        //  64 @
            0x0E, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11, 0x00,        //  65 A
            0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E, 0x00,        //  66 B
            0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E, 0x00,        //  67 C
            0x1E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1E, 0x00,        //  68 D
            0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F, 0x00,        //  69 E
            0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10, 0x00,        //  70 F
            0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F, 0x00,        //  71 G
            0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11, 0x00,        //  72 H
            0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E, 0x00,        //  73 I
            0x01, 0x01, 0x01, 0x01, 0x01, 0x11, 0x0E, 0x00,        //  74 J
            0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11, 0x00,        //  75 K
            0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F, 0x00,        //  76 L
            0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11, 0x00,        //  77 M
            0x11, 0x19, 0x15, 0x13, 0x11, 0x11, 0x11, 0x00,        //  78 N
            0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E, 0x00,        //  79 O
            0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10, 0x00,        //  80 P
            0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D, 0x00,        //  81 Q
            0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11, 0x00,        //  82 R
            0x0E, 0x11, 0x10, 0x0E, 0x01, 0x11, 0x0E, 0x00,        //  83 S
            0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x00,        //  84 T
            0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E, 0x00,        //  85 U
            0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04, 0x00,        //  86 V
            0x11, 0x11, 0x11, 0x15, 0x15, 0x1B, 0x11, 0x00,        //  87 W
            0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11, 0x00,        //  88 X
            0x11, 0x11, 0x11, 0x0A, 0x04, 0x04, 0x04, 0x00,        //  89 Y
            0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F, 0x00,        //  90 Z
            0x0E, 0x08, 0x08, 0x08, 0x08, 0x08, 0x0E, 0x00,        //  91 [
            0x00, 0x10, 0x08, 0x04, 0x02, 0x01, 0x00, 0x00,        //  92 Backslash
            0x0E, 0x02, 0x02, 0x02, 0x02, 0x02, 0x0E, 0x00,        //  93 ]
            0x04, 0x0E, 0x15, 0x04, 0x04, 0x04, 0x04, 0x00,        //  94 ^
            0x00, 0x04, 0x08, 0x1F, 0x08, 0x04, 0x00, 0x00,        //  95 _
            0x0C, 0x0C, 0x08, 0x04, 0x00, 0x00, 0x00, 0x00,        //  96 `
            0x00, 0x00, 0x0C, 0x02, 0x1E, 0x12, 0x1F, 0x00,        //  97 a
            0x08, 0x08, 0x0F, 0x09, 0x09, 0x09, 0x1E, 0x00,        //  98 b
            0x00, 0x00, 0x06, 0x09, 0x08, 0x08, 0x07, 0x00,        //  99 c
            0x02, 0x02, 0x0E, 0x12, 0x12, 0x12, 0x0F, 0x00,        // 100 d
            0x00, 0x00, 0x06, 0x09, 0x0E, 0x08, 0x07, 0x00,        // 101 e
            0x00, 0x03, 0x04, 0x0E, 0x04, 0x04, 0x04, 0x00,        // 102 f
            0x00, 0x07, 0x09, 0x09, 0x07, 0x01, 0x01, 0x0E,        // 103 g
            0x08, 0x08, 0x0E, 0x09, 0x09, 0x09, 0x09, 0x00,        // 104 h
            0x00, 0x04, 0x00, 0x04, 0x04, 0x04, 0x04, 0x00,        // 105 i
            0x00, 0x00, 0x02, 0x00, 0x02, 0x02, 0x0A, 0x04,        // 106 j
            0x00, 0x08, 0x09, 0x0A, 0x0C, 0x0A, 0x09, 0x00,        // 107 k
            0x00, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x06, 0x00,        // 108 l
            0x00, 0x00, 0x1E, 0x15, 0x15, 0x15, 0x15, 0x00,        // 109 m
            0x00, 0x00, 0x0E, 0x09, 0x09, 0x09, 0x09, 0x00,        // 110 n
            0x00, 0x00, 0x06, 0x09, 0x09, 0x09, 0x06, 0x00,        // 111 o
            0x00, 0x00, 0x0E, 0x09, 0x09, 0x0E, 0x08, 0x08,        // 112 p
            0x00, 0x00, 0x0E, 0x12, 0x12, 0x0E, 0x02, 0x03,        // 113 q
            0x00, 0x00, 0x0B, 0x0C, 0x08, 0x08, 0x08, 0x00,        // 114 r
            0x00, 0x00, 0x07, 0x08, 0x06, 0x01, 0x0E, 0x00,        // 115 s
            0x00, 0x04, 0x0E, 0x04, 0x04, 0x05, 0x02, 0x00,        // 116 t
            0x00, 0x00, 0x12, 0x12, 0x12, 0x12, 0x0F, 0x00,        // 117 u
            0x00, 0x00, 0x11, 0x11, 0x0A, 0x0A, 0x04, 0x00,        // 118 v
            0x00, 0x00, 0x11, 0x11, 0x15, 0x15, 0x0A, 0x00,        // 119 w
            0x00, 0x00, 0x19, 0x06, 0x04, 0x0C, 0x13, 0x00,        // 120 x
            0x00, 0x00, 0x09, 0x09, 0x09, 0x07, 0x01, 0x03,        // 121 y
            0x00, 0x00, 0x0F, 0x02, 0x04, 0x08, 0x1E, 0x00,        // 122 z
            0x03, 0x04, 0x04, 0x08, 0x04, 0x04, 0x03, 0x00,        // 123 {
            0x04, 0x04, 0x04, 0x00, 0x04, 0x04, 0x04, 0x00,        // 124 |
            0x0C, 0x02, 0x02, 0x01, 0x02, 0x02, 0x0C, 0x00,        // 125 }
            0x00, 0x00, 0x00, 0x1F, 0x01, 0x01, 0x00, 0x00,        // 126 ~
            0x15, 0x0A, 0x15, 0x0A, 0x15, 0x0A, 0x15, 0x00,        // 127 Raster
            0x1F, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F,        // 128 Block 5x8
            0x00, 0x00, 0x00, 0x00, 0x0F, 0x0F, 0x0F, 0x0F,        // 129 Block 4x4
    };

    // Optimierte Zeichen für Graphic-Modus
    private static final byte[] CHARSET_OPTIMIZED = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,        //  32 Space
            0x04, 0x04, 0x04, 0x04, 0x04, 0x00, 0x04, 0x00,        //  33 !
            0x0A, 0x0A, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00,        //  34 "
            0x0A, 0x1F, 0x0A, 0x1F, 0x0A, 0x00, 0x00, 0x00,        //  35 #
            0x04, 0x0F, 0x14, 0x0E, 0x05, 0x1E, 0x04, 0x00,        //  36 $
            0x18, 0x19, 0x02, 0x04, 0x08, 0x13, 0x03, 0x00,        //  37 %
            0x0C, 0x12, 0x14, 0x08, 0x15, 0x12, 0x0D, 0x00,        //  38 &
            0x06, 0x06, 0x02, 0x04, 0x00, 0x00, 0x00, 0x00,        //  39 '
            0x02, 0x04, 0x08, 0x08, 0x08, 0x04, 0x02, 0x00,        //  40 (
            0x08, 0x04, 0x02, 0x02, 0x02, 0x04, 0x08, 0x00,        //  41 )
            0x04, 0x15, 0x0E, 0x1F, 0x0E, 0x15, 0x04, 0x00,        //  42 *
            0x00, 0x04, 0x04, 0x1F, 0x04, 0x04, 0x00, 0x00,        //  43 +
            0x00, 0x00, 0x00, 0x00, 0x06, 0x06, 0x02, 0x04,        //  44 ,
            0x00, 0x00, 0x00, 0x1F, 0x00, 0x00, 0x00, 0x00,        //  45 -
            0x00, 0x00, 0x00, 0x00, 0x00, 0x0C, 0x0C, 0x00,        //  46 .
            0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x00, 0x00,        //  47 /
            0x0E, 0x11, 0x11, 0x15, 0x11, 0x11, 0x0E, 0x00,        //  48 0
            0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x04, 0x00,        //  49 1
            0x0E, 0x11, 0x01, 0x06, 0x08, 0x10, 0x1F, 0x00,        //  50 2
            0x1F, 0x01, 0x02, 0x06, 0x01, 0x01, 0x1E, 0x00,        //  51 3
            0x12, 0x12, 0x12, 0x1F, 0x02, 0x02, 0x02, 0x00,        //  52 4
            0x1F, 0x10, 0x1E, 0x01, 0x01, 0x01, 0x1E, 0x00,        //  53 5
            0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E, 0x00,        //  54 6
            0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x10, 0x00,        //  55 7
            0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E, 0x00,        //  56 8
            0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C, 0x00,        //  57 9
            0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x00, 0x00,        //  58 :
            0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x04, 0x08,        //  59 ;
            0x02, 0x04, 0x08, 0x10, 0x08, 0x04, 0x02, 0x00,        //  60 <
            0x00, 0x00, 0x1F, 0x00, 0x1F, 0x00, 0x00, 0x00,        //  61 =
            0x08, 0x04, 0x02, 0x01, 0x02, 0x04, 0x08, 0x00,        //  62 >
            0x0E, 0x11, 0x01, 0x02, 0x04, 0x00, 0x04, 0x00,        //  63 ?
            0x0E, 0x11, 0x17, 0x15, 0x17, 0x10, 0x0F, 0x00,        //  64 @
            0x0E, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11, 0x00,        //  65 A
            0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E, 0x00,        //  66 B
            0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E, 0x00,        //  67 C
            0x1E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1E, 0x00,        //  68 D
            0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F, 0x00,        //  69 E
            0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10, 0x00,        //  70 F
            0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F, 0x00,        //  71 G
            0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11, 0x00,        //  72 H
            0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E, 0x00,        //  73 I
            0x01, 0x01, 0x01, 0x01, 0x01, 0x11, 0x0E, 0x00,        //  74 J
            0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11, 0x00,        //  75 K
            0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F, 0x00,        //  76 L
            0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11, 0x00,        //  77 M
            0x11, 0x19, 0x15, 0x13, 0x11, 0x11, 0x11, 0x00,        //  78 N
            0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E, 0x00,        //  79 O
            0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10, 0x00,        //  80 P
            0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D, 0x00,        //  81 Q
            0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11, 0x00,        //  82 R
            0x0E, 0x11, 0x10, 0x0E, 0x01, 0x11, 0x0E, 0x00,        //  83 S
            0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x00,        //  84 T
            0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E, 0x00,        //  85 U
            0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04, 0x00,        //  86 V
            0x11, 0x11, 0x11, 0x15, 0x15, 0x1B, 0x11, 0x00,        //  87 W
            0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11, 0x00,        //  88 X
            0x11, 0x11, 0x11, 0x0A, 0x04, 0x04, 0x04, 0x00,        //  89 Y
            0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F, 0x00,        //  90 Z
            0x0E, 0x08, 0x08, 0x08, 0x08, 0x08, 0x0E, 0x00,        //  91 [
            0x00, 0x10, 0x08, 0x04, 0x02, 0x01, 0x00, 0x00,        //  92 Backslash
            0x0E, 0x02, 0x02, 0x02, 0x02, 0x02, 0x0E, 0x00,        //  93 ]
            0x04, 0x0A, 0x11, 0x00, 0x00, 0x00, 0x00, 0x00,        //  94 ^
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x1F,        //  95 _
            0x0C, 0x0C, 0x08, 0x04, 0x00, 0x00, 0x00, 0x00,        //  96 `
            0x00, 0x00, 0x0C, 0x02, 0x0E, 0x12, 0x0D, 0x00,        //  97 a
            0x08, 0x08, 0x0E, 0x09, 0x09, 0x09, 0x0E, 0x00,        //  98 b
            0x00, 0x00, 0x06, 0x09, 0x08, 0x08, 0x07, 0x00,        //  99 c
            0x01, 0x01, 0x07, 0x09, 0x09, 0x09, 0x07, 0x00,        // 100 d
            0x00, 0x00, 0x06, 0x09, 0x0E, 0x08, 0x07, 0x00,        // 101 e
            0x03, 0x04, 0x04, 0x0E, 0x04, 0x04, 0x04, 0x00,        // 102 f
            0x00, 0x00, 0x07, 0x09, 0x09, 0x07, 0x01, 0x0E,        // 103 g
            0x08, 0x08, 0x0E, 0x09, 0x09, 0x09, 0x09, 0x00,        // 104 h
            0x04, 0x00, 0x04, 0x04, 0x04, 0x04, 0x04, 0x00,        // 105 i
            0x02, 0x00, 0x02, 0x02, 0x02, 0x02, 0x0A, 0x04,        // 106 j
            0x08, 0x08, 0x09, 0x0A, 0x0C, 0x0A, 0x09, 0x00,        // 107 k
            0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x02, 0x00,        // 108 l
            0x00, 0x00, 0x1E, 0x15, 0x15, 0x15, 0x15, 0x00,        // 109 m
            0x00, 0x00, 0x0E, 0x09, 0x09, 0x09, 0x09, 0x00,        // 110 n
            0x00, 0x00, 0x06, 0x09, 0x09, 0x09, 0x06, 0x00,        // 111 o
            0x00, 0x00, 0x0E, 0x09, 0x09, 0x0E, 0x08, 0x08,        // 112 p
            0x00, 0x00, 0x0E, 0x12, 0x12, 0x0E, 0x02, 0x02,        // 113 q
            0x00, 0x00, 0x0B, 0x0C, 0x08, 0x08, 0x08, 0x00,        // 114 r
            0x00, 0x00, 0x07, 0x08, 0x06, 0x01, 0x0E, 0x00,        // 115 s
            0x04, 0x04, 0x0E, 0x04, 0x04, 0x04, 0x02, 0x00,        // 116 t
            0x00, 0x00, 0x12, 0x12, 0x12, 0x12, 0x0F, 0x00,        // 117 u
            0x00, 0x00, 0x11, 0x11, 0x0A, 0x0A, 0x04, 0x00,        // 118 v
            0x00, 0x00, 0x11, 0x11, 0x15, 0x15, 0x0A, 0x00,        // 119 w
            0x00, 0x00, 0x19, 0x06, 0x04, 0x0C, 0x13, 0x00,        // 120 x
            0x00, 0x00, 0x09, 0x09, 0x09, 0x07, 0x01, 0x06,        // 121 y
            0x00, 0x00, 0x0F, 0x02, 0x04, 0x08, 0x1E, 0x00,        // 122 z
            0x03, 0x04, 0x04, 0x08, 0x04, 0x04, 0x03, 0x00,        // 123 {
            0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04,        // 124 |
            0x0C, 0x02, 0x02, 0x01, 0x02, 0x02, 0x0C, 0x00,        // 125 }
            0x0A, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,        // 126 ~
            0x15, 0x0A, 0x15, 0x0A, 0x15, 0x0A, 0x15, 0x00,        // 127 Raster
            0x1F, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F, 0x1F,        // 128 Block 5x8
            0x00, 0x00, 0x00, 0x00, 0x0F, 0x0F, 0x0F, 0x0F,        // 129 Block 4x4
    };
}
