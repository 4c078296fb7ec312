| STANDIN.S - stand-in ROM for the emulator's stand-in working folder (stubs/)
|
| This is NOT the machine's own ROM. It is a tiny 68000 program, written for
| this project, that lets the emulator start and be tried without the real ROMs:
| it clears the GDP64K page, writes a one-line banner and then draws every key
| that arrives from KEY on the GDP screen (CR = new line, BS = erase left).
| stubs/CONFIG/DEFAULT.TXT loads the binary STANDIN.BIN at 0x00000.
|
| Only a small instruction subset is used (MOVE, LEA, CMPI, SUBI, ADDI,
| LSR, BTST, Bcc/BRA/BSR, RTS, MOVE to SR), so the stand-in CPU can run it.
|
| Assemble (Debian package binutils-m68k-linux-gnu), from stubs/ROMS:
|   m68k-linux-gnu-as -m68000 -o /tmp/STANDIN.o STANDIN.S
|   m68k-linux-gnu-ld -Ttext=0 -o /tmp/STANDIN.elf /tmp/STANDIN.o
|   m68k-linux-gnu-objcopy -O binary -j .text /tmp/STANDIN.elf STANDIN.BIN
| Check that only the subset appears:
|   m68k-linux-gnu-objdump -D -b binary -m m68k STANDIN.BIN
|
| Memory layout (as in DEFAULT.TXT: ROM 0x00000-0x0FFFF, RAM 0x10000-0xFFEFF):
|   0x000000  vector 0: initial SSP = 0x000FFF00 (top of RAM)
|   0x000004  vector 1: initial PC  = start
|   0x000008  vectors 2..31 (bus error, address error, illegal instruction,
|             ..., interrupts) -> halt (endless loop)
|   0x000080  start
|   0x010000  CURX (word): x position of the next character (GDP pixels)
|   0x010002  CURY (word): y position of the current line (0 = bottom row)
|
| I/O registers are reached with sign-extended abs.W addresses (0xFFxx.w ->
| 0xFFFFFFxx, masked to the top of the 1 MB space by the memory system).

        .globl  _start

| ---- GDP64K, base 0xFFFFFF70 ------------------------------------------------
GDP_CMD   = 0xFF70 - 0x10000   | write: command / character, read: status
GDP_CTRL1 = 0xFF71 - 0x10000   | control 1: pen down, pen/eraser, cyclic
GDP_CTRL2 = 0xFF72 - 0x10000   | control 2: char orientation, line type
GDP_CSIZE = 0xFF73 - 0x10000   | character size: x scale << 4 | y scale
GDP_XH    = 0xFF78 - 0x10000   | X position, upper 4 bits
GDP_XL    = 0xFF79 - 0x10000   | X position, lower 8 bits
GDP_YH    = 0xFF7A - 0x10000   | Y position, upper 4 bits
GDP_YL    = 0xFF7B - 0x10000   | Y position, lower 8 bits
GDP_PAGE  = 0xFF60 - 0x10000   | page register, 16 bytes below the base
GDP_READY = 2                  | status bit 2: ready for the next command
CMD_PEN   = 0x00               | select pen
CMD_ERASE = 0x01               | select eraser
CMD_CLS   = 0x04               | clear the write page
CMD_BLOCK = 0x0A               | draw a 5x8 block (used to erase a cell)

| ---- KEY, base 0xFFFFFF68 ---------------------------------------------------
KEY_DATA  = 0xFF68 - 0x10000   | key code (bit 7 = 0), 0x80 when empty
KEY_ACK   = 0xFF69 - 0x10000   | switches; reading removes the key

| ---- screen layout (512 x 256 pixels, y = 0 is the bottom row) -------------
CSIZE     = 0x22               | characters 2x wide, 2x high: 12 x 16 cell
CHARW     = 12                 | advance per character
LINEH     = 18                 | distance between text lines
XLEFT     = 8                  | left margin
XMAX      = 512 - 8 - CHARW    | last x at which a character still fits
YTOP      = 256 - 6 - 16       | y of the first (top) text line

| ---- RAM variables ----------------------------------------------------------
CURX      = 0x00010000
CURY      = 0x00010002
STACKTOP  = 0x000FFF00

        .text
_start:
vectors:
        .long   STACKTOP                | 0: initial supervisor stack pointer
        .long   start                   | 1: initial program counter
        .rept   30
        .long   halt                    | 2..31: errors, traps, interrupts
        .endr

| ---- reset entry -----------------------------------------------------------
start:
        move.w  #0x2700,%sr             | supervisor mode, interrupts masked
        bsr     gdpwait
        move.b  #0x00,(GDP_PAGE).w      | show and write page 0
        move.b  #0x0B,(GDP_CTRL1).w     | pen down, pen, cyclic mode
        move.b  #0x00,(GDP_CTRL2).w     | horizontal characters, solid lines
        move.b  #CSIZE,(GDP_CSIZE).w
        bsr     clrscr
        lea     banner(%pc),%a0
        bsr     puts
        bsr     newline

| ---- main loop: wait for a key, draw it -----------------------------------
mainloop:
        move.b  (KEY_DATA).w,%d0        | bit 7 set: no key
        bmi     mainloop
        move.b  (KEY_ACK).w,%d1         | take the key out of the FIFO
        bsr     putc
        bra     mainloop

| ---- puts: draw the zero-terminated string at (a0) ------------------------
puts:
        move.b  (%a0)+,%d0
        beq     1f
        bsr     putc
        bra     puts
1:      rts

| ---- putc: draw character d0.b at the cursor (uses d0, d1) -----------------
putc:
        cmpi.b  #0x0D,%d0               | CR: new line
        beq     newline
        cmpi.b  #0x08,%d0               | BS: step back and erase
        beq     backspace
        cmpi.b  #0x20,%d0               | other control codes: ignore
        bcs     9f
        cmpi.b  #0x7F,%d0
        bcc     9f
        cmpi.w  #XMAX,(CURX).l          | line full: wrap
        bls     1f
        bsr     newline
1:      bsr     setxy
        bsr     gdpwait
        move.b  %d0,(GDP_CMD).w         | draw the character
        addi.w  #CHARW,(CURX).l
9:      rts

| ---- backspace: move one cell left and erase it ---------------------------
backspace:
        cmpi.w  #XLEFT,(CURX).l
        bls     9f
        subi.w  #CHARW,(CURX).l
        bsr     setxy
        bsr     gdpwait
        move.b  #CMD_ERASE,(GDP_CMD).w
        bsr     gdpwait
        move.b  #CMD_BLOCK,(GDP_CMD).w  | 5x8 block, scaled: covers the cell
        bsr     gdpwait
        move.b  #CMD_PEN,(GDP_CMD).w
9:      rts

| ---- newline: left margin, one line lower; clear when past the bottom ------
newline:
        move.w  #XLEFT,(CURX).l
        subi.w  #LINEH,(CURY).l
        bmi     clrscr
        rts

| ---- clrscr: clear the page, cursor to the top left -----------------------
clrscr:
        bsr     gdpwait
        move.b  #CMD_CLS,(GDP_CMD).w
        move.w  #XLEFT,(CURX).l
        move.w  #YTOP,(CURY).l
        rts

| ---- setxy: load the GDP X/Y registers from CURX/CURY (uses d1) -----------
setxy:
        bsr     gdpwait
        move.w  (CURX).l,%d1
        move.b  %d1,(GDP_XL).w
        lsr.w   #8,%d1
        move.b  %d1,(GDP_XH).w
        move.w  (CURY).l,%d1
        move.b  %d1,(GDP_YL).w
        lsr.w   #8,%d1
        move.b  %d1,(GDP_YH).w
        rts

| ---- gdpwait: wait until the GDP is ready for a command --------------------
gdpwait:
        btst    #GDP_READY,(GDP_CMD).w
        beq     gdpwait
        rts

| ---- halt: target of all error and interrupt vectors ----------------------
halt:
        bra     halt

banner:
        .asciz  "NKC Emulator - Stand-in ROM"
        .even
