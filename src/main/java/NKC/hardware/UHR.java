package NKC.hardware;

import NKC.Controller;
import NKC.Hardware;

import java.time.LocalDateTime;

public class UHR implements Hardware {

	//======= methods from interface Hardware =======================================

	// Device-specific definitions:
	public static final int DEFAULT_ADDR = 0xFFFFFFFE; //-> -2

	private int baseaddr;	// base address	
	private LocalDateTime emuDateTime; // das Datum/Zeit der Emulator-Clock

	// DATA: 1, SCLK: 2, /CS = /CE: 4
	private static final int DATA_BIT = 0x01;
	private static final int CLK_BIT  = 0x02;
	private static final int CS_BIT   = 0x04;

	private int dataBit;
	private static final boolean HIGH = true;
	private static final boolean LOW = false;

	public UHR(Controller control) {
	}

	@Override
	public final void reset() {
	}		

	@Override
	public void setBaseAddr(int addr){
		this.baseaddr = addr;
	}

	@Override
	public int getBaseAddr(){
		return baseaddr;
	}

	private boolean csState = HIGH;		// /CS = /CE Ready HIGH
	private boolean clkState = HIGH;	// SCLK      Ready HIGH
	private int rwState = 0;					//					 RD = LOW, WR = HIGH
	private int address = 0;
	private int pointer = 0;					// Pointer to current bit of address

	//======= write to UHR =========================================================
	protected void writeData(int value) {

		if (csState & ((value & CS_BIT) == CS_BIT)) {
			csState = LOW;
			address = 0;							// reset address
			pointer = 0;							// reset pointer
			emuDateTime = LocalDateTime.now();// get DateTime of now
			DateTimeToBCD(emuDateTime); // copy 7 BCD values in fields
		}	

		if (!csState & clkState & ((value & CLK_BIT) == CLK_BIT)) {

			clkState = LOW;
			dataBit = value & DATA_BIT;

			switch (pointer) {
			case 0:
				address |= dataBit;
				break;
			case 1:
				address |= dataBit << 1;
				break;
			case 2:
				address |= dataBit << 2;
				break;
			case 3:
				rwState = dataBit;
				break;
			default:
			}
			if ((pointer > 3) & (rwState == 1)) {
				// write ...
				System.out.println("UHR write");
			}
		}

		if (!csState & !clkState & ((value & CLK_BIT) == 0)) {
			clkState = HIGH;
			pointer++;
		}

		if (!csState & ((value & CS_BIT) == 0)) {
			csState = HIGH;
		}
	}

	private int bcd_ptr = 0; // pointer to current bit of bcd_akt
	private int bcd_akt = 0;	// bcd value of current register
	private int bcd_stunde, bcd_minute, bcd_tag, bcd_monat, 
	bcd_jahr, bcd_wochentag, bcd_sekunde;


	//======= read from UHR ========================================================
	protected int readData() {

		switch (pointer) {
		case 4:  // read Stunde
			bcd_akt = bcd_stunde;
			bcd_ptr = 0; // reset ptr
			break;
		case 12:  // read Minute
			bcd_akt = bcd_minute;
			bcd_ptr = 0; // reset ptr
			break;
		case 20:  // read Tag
			bcd_akt = bcd_tag;
			bcd_ptr = 0; // reset ptr
			break;
		case 28:  // read Monat
			bcd_akt = bcd_monat;
			bcd_ptr = 0; // reset ptr
			break;
		case 36:  // read Jahr
			bcd_akt = bcd_jahr;
			bcd_ptr = 0; // reset ptr
			break;
		case 44:  // read Wochentag
			bcd_akt = bcd_wochentag;
			bcd_ptr = 0; // reset ptr
			break;
		case 52:  // read Sekunde
			bcd_akt = bcd_sekunde;
			bcd_ptr = 0; // reset ptr
			break;
		default:
					}

		// liefer nächstes Bit
		int bit = ((bcd_akt >> bcd_ptr) & 1); 
		bcd_ptr++;
		return bit;
	}

	private int INTtoBCD (int val) {
		int tens = val / 10;
		int ones = val % 10;
		return (tens <<4) | ones;
	}

	private void DateTimeToBCD(LocalDateTime dt) {
		bcd_stunde = INTtoBCD(dt.getHour()); // set values
		bcd_minute = INTtoBCD(dt.getMinute());
		bcd_tag = INTtoBCD(dt.getDayOfMonth());
		bcd_monat = INTtoBCD(dt.getMonthValue());
		bcd_jahr = INTtoBCD(dt.getYear() % 100);
		bcd_wochentag = INTtoBCD(dt.getDayOfWeek().getValue()); // Mon = 1, Sun = 7
		bcd_sekunde = INTtoBCD(dt.getSecond());
	}

}
