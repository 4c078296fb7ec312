/*
 * Emulates the AY-3-8910/YM2149 sound generator. Register writes arrive through setAddress and
 * setData, are masked to the chip's widths and turned into derived state: tone, noise and envelope
 * periods, mixer flags and channel amplitudes. update advances three square-wave counters, a noise
 * shift register and an envelope generator in 16-T-state steps up to a given T-state, and writes
 * one averaged sample per channel into bufA, bufB and bufC. setMaxAmplitude must fill the volume
 * table and setAudioFreq must set the sample ratio before update gives useful output; reset and
 * startPlay rewind the sample position.
 */
package NKC.hardware;

import NKC.Hardware;

import java.util.Arrays;

/**
 * Chip AY-3.8910/ YM2149
 * ======================
 * 
 * Ermöglicht die Ausgabe von Tönen, mit der vorhandenen JAVA-Hardwareausstattung.
 *
 *  Adr.    Registerfunktion / Beschreibung
 * ======================================================
 *  R0      Kanal A Frequenz unteres Nibble (8 Bit)
 *  R1      Kanal A Frequenz oberes  Nibble (4 Bit)
 *  R2      Kanal B Frequenz unteres Nibble (8 Bit)
 *  R3      Kanal B Frequenz oberes  Nibble (4 Bit) 
 *  R4      Kanal C Frequenz unteres Nibble (8 Bit)
 *  R5      Kanal C Frequenz oberes  Nibble (4 Bit)
 *  R6      Rausch-Frequenz (Noise, 5 Bit)  
 *  R7      Mixer (Tone/Rausch ein/aus, 8 Bit)
 *  R8      Kanal A Amplitude (5 Bit)
 *  R9      Kanal B Amplitude (5 Bit)
 *  R10     Kanal C Amplitude (5 Bit)
 *  R11     Hüllkurve Dauer/ Frequenz unteres Nibble (8 Bit)
 *  R12     Hüllkurve Dauer/ Frequenz oberes Nibble (8 Bit)
 *  R13     Hüllkurven Form (4 Bit)
 *  R14     Reserviert (I/O)
 *  R15     Reserviert (I/O)
 */
public class SOUND implements Hardware {
    
    /**
     * Only stored and returned; register selection itself goes through the two addresses that
     * SOUND_Driver registers.
     */
    private int baseaddr; // Basisadresse

    // Internal register index
    public static final int FINE_TONE_A =  0;
    public static final int COARSE_TONE_A = 1;
    public static final int FINE_TONE_B = 2;
    public static final int COARSE_TONE_B = 3;
    public static final int FINE_TONE_C = 4;
    public static final int COARSE_TONE_C = 5;
    public static final int NOISE_PERIOD = 6;
    public static final int MIXER = 7;
    public static final int AMPLITUDE_A = 8;
    public static final int AMPLITUDE_B = 9;
    public static final int AMPLITUDE_C = 10;
    public static final int FINE_ENVELOPE = 11;
    public static final int COARSE_ENVELOPE = 12;
    public static final int ENVELOPE_SHAPE = 13;
    /**
     * R14 and R15 are only stored; no sound state depends on them.
     */
    public static final int IOPORT_A = 14;
    public static final int IOPORT_B = 15;

    // Mixer Bits (R7)
    private static final int TONE_A = 1;
    private static final int TONE_B = 2;
    private static final int TONE_C = 4;
    /**
     * Like TONE_A to TONE_C, a set bit switches the source off; setMixer turns each bit into a
     * disable flag, and update treats a disabled source as permanently high.
     */
    private static final int NOISE_A = 8;    // D3 =(1=FF/off, 0=Rauschen ein)
    private static final int NOISE_B = 16;   // D4 =(1=FF/off, 0=Rauschen ein)
    private static final int NOISE_C = 32;   // D5 =(1=FF/off, 0=Rauschen ein)
    // Amplituden-Bit (R8-R10)
    private static final int ENVELOPE = 16;  // D4 =(1=Env/on, 0=Env/off)
    // Envelope Bits (R13)
    private static final int HOLD = 1;       // D0 =(1=On, 0=Off)
    private static final int ALTERNATE = 2;  // D1 =(1=On, 0=Off)
    private static final int ATTACK = 4;     // D2 =(1=On, 0=Off)
    private static final int CONTINUE = 8;   // D3 =(1=On, 0=Off)

    // object variables
    private int[] regs = new int[16];
    /**
     * Scale for volumeLevel; it stays zero, and with it every level, until setMaxAmplitude is
     * called.
     */
    private int maxAmplitude; // maximale Amplitude
    /**
     * Current envelope level from 0 to 15, shared by every channel whose amplitude register has
     * bit 4 set.
     */
    private int amplitudeEnv;
    private boolean Hold;
    private boolean Attack;
    private boolean Alternate;
    /**
     * Set when an envelope shape is written and cleared when the envelope stops; while false the
     * envelope counter does not advance. It is separate from the CONTINUE bit in R13.
     */
    private boolean Continue;
    private int envelopeCounter;
    /**
     * Half-wave lengths in 16-T-state steps; each tone output flips after this many steps.
     */
    private int periodA;
    private int periodB;
    private int periodC;
    private int periodN;
    /**
     * True means the mixer has switched the source off; update then counts it as high, so only the
     * other source gates the channel.
     */
    private boolean disableToneA;
    private boolean disableToneB;
    private boolean disableToneC;
    private boolean disableNoiseA;
    private boolean disableNoiseB;
    private boolean disableNoiseC;
    /**
     * Output level of each channel in volumeLevel units, taken either from the fixed register
     * volume or from the envelope.
     */
    private int amplitudeA;
    private int amplitudeB;
    private int amplitudeC;
    private boolean envelopeA;
    private boolean envelopeB;
    private boolean envelopeC;
    /**
     * Running sum of the sample being built, added up over its 16-T-state steps; at the start of
     * each sample it holds the carried-over part of a split step.
     */
    private int volumeA;
    private int volumeB;
    private int volumeC;
    /**
     * Envelope steps per level change, already doubled by the setters.
     */
    private int envelopePeriod;
    private int counterA;
    private int counterB;
    private int counterC;
    private int counterN;
    /**
     * Current high or low state of each square wave and of the noise output.
     */
    private boolean toneA;
    private boolean toneB;
    private boolean toneC;
    private boolean toneN;
    /**
     * Shift-register state, seeded with 1 by reset.
     */
    private int rng; // Noise-Schieberegister
    
    /**
     * Default sample buffers that reset installs as bufA to bufC; pbuf indexes all three together.
     */
    private int[] bufferA = new int[1024];
    private int[] bufferB = new int[1024];
    private int[] bufferC = new int[1024];
    private int[] bufA;
    private int[] bufB;
    private int[] bufC;
    private int pbuf; // index in buffer

    // T-States pro Sample (skaliert mit 100000)
    long step;
    /**
     * step is the T-states per output sample times 100000; stepCounter is the scaled T-state
     * position inside the current sample.
     */
    long stepCounter;

    
    /**
     * Number of 16-T-state steps per sample, used to turn the summed volume into an average.
     */
    private double stepRate;
    
    // relative amplitude per volume level
    private static final double[] volumeRate =  {
        0.0000, // 0 
        0.0137, // 1
        0.0205, // 2
        0.0291, // 3
        0.0423, // 4 
        0.0618, // 5
        0.0847, // 6
        0.1369, // 7 
        0.1691, // 8 
        0.2647, // 9 
        0.3527, // 10
        0.4499, // 11 
        0.5704, // 12 
        0.6873, // 13 
        0.8482, // 14
        1.0000  // 15
    };
    
    /**
     * Channel level for each of the 16 volume steps: maxAmplitude times volumeRate, truncated.
     * With maxAmplitude 8000, step 7 gives (int)(8000 * 0.1369) = 1095 and step 15 gives 8000.
     */
    private final int[] volumeLevel = new int[16]; 

    
    /**
     * Output samples per 50 Hz frame, set by setAudioFreq.
     */
    private int samplesPerFrame;
    /**
     * T-state position that update has already processed; startPlay sets it to zero, and update
     * moves it forward in units of 16.
     */
    private int audiotstates;


    // ---------------------------------------------------------------------
    public SOUND() {
        // initialisation of logarithmic amplitude table
        for (int idx = 0; idx < volumeLevel.length; idx++) {
            // maxAmplitude is still zero here, so the table starts out all zero.
            volumeLevel[idx] = (int) (maxAmplitude * volumeRate[idx]);
        }
    }

    @Override
    public void setBaseAddr(int addr) {
        baseaddr = addr;
    }

    @Override
    public int getBaseAddr() {
        return baseaddr;
    }


    @Override
    public final void reset() {
        System.out.println("  reset()");

        // Periods of 1 make the counters flip on every step until the registers are written.
        periodN = 1;
        periodC = 1;
        periodB = 1;
        periodA = 1;

        counterN = 0;
        counterC = 0;
        counterB = 0;
        counterA = 0;
        
        amplitudeEnv = 0;
        amplitudeC = 0;
        amplitudeB = 0;
        amplitudeA = 0;
        volumeC = 0;
        volumeB = 0;
        volumeA = 0;

        envelopePeriod = 0;

        // The latch points back at R0.
        addressLatch = 0;

        toneN = false;
        toneC = false;
        toneB = false;
        toneA = false;

        rng = 1;

        Arrays.fill(regs, 0);
        
        // All sources off; setMixer derives the disable flags from the stored byte.
        setMixer(0xff);

        envelopeC = false;
        envelopeB = false;
        envelopeA = false;

        Attack = false;
        Continue = false;

        // Points the output at this object's own buffers, which startPlay then clears.
        setBufferChannels(bufferA, bufferB, bufferC);

        startPlay();
    }


    public void startPlay() {
        System.out.println("  startPlay()");
        // Restarts sample generation at T-state 0 and buffer index 0 without touching the chip
        // registers.
        audiotstates = 0;
        
        pbuf = 0;
        stepCounter = 0;
        
        // The null checks let startPlay run before any buffers are installed.
        if( bufA != null ){
            Arrays.fill(bufA,0);
        }
        if( bufB != null ){
            Arrays.fill(bufB,0);
        }
        if( bufC != null ){
            Arrays.fill(bufC,0);
        }
    }


    private int tstatesFrame = 69888; // T-States pro Frame

    /**
     * Example: freq 44100 gives 882 samples per frame, tstatesPerSample = 69888 / 882 = 79.238,
     * step = 7923809 and stepRate = 4.952 steps of 16 T-states. The factor 100000 keeps the
     * fractional T-states in integer arithmetic.
     */
    public void setAudioFreq(int freq) {
        samplesPerFrame = freq / 50; // Samples pro Frame bei 50 Hz
        double tstatesPerSample = (double) tstatesFrame / samplesPerFrame;
        step = (long) (tstatesPerSample * 100000);
        stepRate = tstatesPerSample / 16;
        System.out.println(String.format("  setAudioFreq(): samples = %d, step = %d, stepRate = %f",samplesPerFrame, step, stepRate));
    }


    /**
     * Rebuilds volumeLevel so later register writes and envelope steps use the new scale;
     * amplitudes already derived keep their old values until the next write or envelope step.
     */
    public void setMaxAmplitude(int amplitude) {
        maxAmplitude = amplitude;
        
        for (int idx = 0; idx < volumeLevel.length; idx++) {
            volumeLevel[idx] = (int) (maxAmplitude * volumeRate[idx]);
        }
        
        System.out.print("  setMaxAmplitude(): ");
        for (int idx = 0; idx < volumeLevel.length; idx++) {
            System.out.print(volumeLevel[idx] + " ");
        }
        System.out.println();
    }


    private void setBufferChannels(int[] bChanA, int[] bChanB, int[] bChanC) {
        bufA = bChanA;
        bufB = bChanB;
        bufC = bChanC;
    }


    // Debug
    public void printStatus() {
        System.out.println("  SOUND Channels");
        System.out.println(String.format("    Channel period       : A=%d B=%d C=%d Noise=%d",periodA,periodB,periodC,periodN));
        System.out.println(String.format("    Channel amplitude    : A=%d B=%d C=%d",amplitudeA,amplitudeB,amplitudeC));
        System.out.println(String.format("    Channel volume       : A=%d B=%d C=%d",volumeA,volumeB,volumeC));

        System.out.println("  SOUND Flags");
        System.out.println(String.format("    Disable Tone         : A=%b B=%b C=%b",disableToneA,disableToneB,disableToneC));
        System.out.println(String.format("    Disable Noise        : A=%b B=%b C=%b",disableNoiseA,disableNoiseB,disableNoiseC));
        System.out.println(String.format("    Tone                 : A=%b B=%b C=%b",toneA,toneB,toneC));
        System.out.println(String.format("    Envelope             : A=%b B=%b C=%b",envelopeA,envelopeB,envelopeC));
        System.out.println(String.format("    Envelope Type        : Attack=%b Alternate=%b Continue=%b Hold=%b",Attack,Alternate,Continue,Hold));
    }


  // Füllt die Kanalpuffer A, B, C bis zum angegebenen T-State
  public void update(int tstates) {
        System.out.println("  update()");

        // clock controlled processing
        while(audiotstates < tstates){
            // Each pass simulates 16 T-states; the loop stops at the first multiple of 16 at or
            // past tstates, so audiotstates can overshoot by up to 15.
            audiotstates += 16; // 16 T-States pro Schritt

            // Process all Tones & Noise
            if (++counterA >= periodA) {
                // The output flips every periodA steps, so a full square wave lasts 2 * periodA *
                // 16 T-states; a period of 256 flips every 4096 T-states. A period of 0 acts like
                // 1.
                toneA = !toneA;
                counterA = 0;
            }

            if (++counterB >= periodB) {
                toneB = !toneB;
                counterB = 0;
            }

            if (++counterC >= periodC) {
                toneC = !toneC;
                counterC = 0;
            }

            // Noise counter: on reaching the period, the period is reloaded from the R6 register
            if (++counterN >= periodN) {
                // The period is read again from R6 only when it runs out, so a new R6 value takes
                // effect after the current noise period ends. R6 = 5 gives 10 steps; R6 = 0 counts
                // as 1 and gives 2.
                counterN = 0;
                periodN = regs[NOISE_PERIOD];

                if (periodN == 0) {
                    periodN = 1;
                }
                periodN <<= 1;

                // The Noise Level is output directly by one of the outputs now, and used to change the TONE level or not
                if (((rng + 1) & 2) != 0) {
                    // (rng + 1) & 2 is non-zero exactly when bits 0 and 1 of rng differ, so the
                    // noise output flips on those shifts.
                    toneN = !toneN;
                }

                // The Noise Generator is a linear feedback shift register
                if ((rng & 1) != 0) {
                    // Seed value is 0x00000001
                    rng ^= 0x24000;     // Bits 14 und 17
                }

                // The feedback is xored in before the shift, whenever the bit about to drop out is
                // 1.
                rng >>>= 1;
            } // end Noise

            // Envelope generator, controlled by registers R11, R12, R13
            if (Continue && ++envelopeCounter >= envelopePeriod) {
                // envelopePeriod steps produce one level change.
                envelopeCounter = 0;

                // Increment or decrement amplitude
                if (Attack) {
                    // Bit 4 of the level marks both ends: rising from 15 gives 16 (0x10), and
                    // falling from 0 gives -1, whose two's complement form also has bit 4 set.
                    amplitudeEnv++;
                } else {
                    amplitudeEnv--;
                }

                // Check for over-/underflow of amplitude
                if ((amplitudeEnv & 0x10) != 0) {

                    // Continue Envelope cycle
                    if ((regs[ENVELOPE_SHAPE] & CONTINUE) == 0) {
                        // Shapes without the CONTINUE bit end at level 0 after their first ramp.
                        amplitudeEnv = 0;
                        Continue = false;

                    } else {

                        // Alternate: toggle Direction
                        if (Alternate) {
                            // Alternate reverses direction at each end, giving a triangle; for
                            // shape 0x0E the level rises from 0 to 15 and then falls from 15.
                            Attack = !Attack;
                        }

                        // Hold: End of amplitude level
                        if (Hold) {
                            // Hold freezes the level at the end reached in the current direction:
                            // shape 0x0D rises to 15 and stays there, while 0x0F flips first and
                            // is held at 0.
                            amplitudeEnv = Attack ? 0x0f : 0;
                            Continue = false;
                        }

                        // Restart
                        else {
                            // Without Hold the ramp restarts from its starting level, giving a
                            // sawtooth.
                            amplitudeEnv = Attack ? 0 : 0x0f;
                        }
                    }
                }

                // Set amplitude
                if (envelopeA) {
                    // Only channels in envelope mode follow the new level; the others keep their
                    // fixed volume.
                    amplitudeA = volumeLevel[amplitudeEnv];
                }

                if (envelopeB) {
                    amplitudeB = volumeLevel[amplitudeEnv];
                }

                if (envelopeC) {
                    amplitudeC = volumeLevel[amplitudeEnv];
                }

            } // end Envelope

            // Rest bis zum nächsten Sample (16 T-States = 1600000)
            final long diff = step - stepCounter;
            // 1600000 is 16 T-states in the 100000 scale; diff is how much of the current sample
            // was left before this step.
            stepCounter += 1600000L;

            // add ordinary step to the output channels
            if (diff > 1600000L) {

                // The whole step lies inside the current sample, so the full amplitude is added
                // wherever the tone and noise gates are open, and no sample is written.
                if ((toneA || disableToneA) && (toneN || disableNoiseA)) {
                    volumeA += amplitudeA;
                }

                if ((toneB || disableToneB) && (toneN || disableNoiseB)) {
                    volumeB += amplitudeB;
                }

                if ((toneC || disableToneC) && (toneN || disableNoiseC)) {
                    volumeC += amplitudeC;
                }
                
                System.out.println(String.format("    > stepCounter = %d, volumeA = %d, amplitudeA = %d",stepCounter, volumeA, amplitudeA));
                continue;
            }

            // add fraction of step to the output channels
            final double percent = diff / 1.6E06;
            // Reached when this step crosses the sample boundary: only the share percent = diff /
            // 1600000 belongs to the current sample. With step 7923809, the fifth step after a
            // sample start has diff 1523809, so about 95 percent of it counts here.
            int lastA = 0, lastB = 0, lastC = 0;

            if ((toneA || disableToneA) && (toneN || disableNoiseA)) {
                lastA = (int) (amplitudeA * percent);
            }
            if ((toneB || disableToneB) && (toneN || disableNoiseB)) {
                lastB = (int) (amplitudeB * percent);
            }
            if ((toneC || disableToneC) && (toneN || disableNoiseC)) {
                lastC = (int) (amplitudeC * percent);
            }

            // Moves the position back by one sample and keeps the overshoot as the start of the
            // next one; in the example 8000000 - 7923809 = 76191.
            stepCounter -= step;

            // transfer values to the channel buffers
            bufA[pbuf] = (int) ((volumeA + lastA) / stepRate);
            // Dividing the summed amplitude by stepRate, the steps per sample, turns it into an
            // average level; pbuf is set back to zero only by startPlay.
            bufB[pbuf] = (int) ((volumeB + lastB) / stepRate);
            bufC[pbuf] = (int) ((volumeC + lastC) / stepRate);
            pbuf++;

            // The remaining part of the step starts the next sample
            volumeA = lastA > 0 ? amplitudeA - lastA : 0;
            // The rest of the split step, the amplitude minus the share already used, starts the
            // next sample's sum; a closed gate leaves it at zero.
            volumeB = lastB > 0 ? amplitudeB - lastB : 0;
            volumeC = lastC > 0 ? amplitudeC - lastC : 0;

            System.out.println(String.format("    < stepCounter = %d, percent = %f, volumeA = %d, lastA = %d, pbuf = %d",stepCounter, percent, volumeA+lastA, lastA, pbuf));
        }
    }


    // ---------------------------------------------------------------------
    // Registerzugriff
    // ---------------------------------------------------------------------
    /**
     * Aktuell ausgewähltes Register
     */
    private int addressLatch = 0;

    /**
     * Sound-Chip Schreibzugriff auf AddressLatch-Register
     */
    public void setAddress(int value) {
        // Only the low four bits select a register, so every latch value names one of R0 to R15
        // and getData stays inside regs.
        addressLatch = value & 0x0F;
    }

    public int getAddress() {
        return addressLatch;
    }


    /**
     * Sound-Chip Schreibzugriff auf geladenes Register addressLatch
     */
    public void setData(int value) {
        // Each register has its own setter; because the latch is masked to 0..15, every value has
        // a case.
        switch (addressLatch) {
            case SOUND.FINE_TONE_A:
                setFineToneA( value);
                break;
            case SOUND.COARSE_TONE_A:
                setCoarseToneA( value);
                break;
            case SOUND.FINE_TONE_B:
                setFineToneB( value);
                break;
            case SOUND.COARSE_TONE_B:
                setCoarseToneB( value);
                break;
            case SOUND.FINE_TONE_C:
                setFineToneC( value);
                break;
            case SOUND.COARSE_TONE_C:
                setCoarseToneC( value);
                break;
            case SOUND.NOISE_PERIOD:
                setNoisePeriod( value);
                break;
            case SOUND.MIXER:
                setMixer( value);
                break;
            case SOUND.AMPLITUDE_A:
                setAmplitudeA( value);
                break;
            case SOUND.AMPLITUDE_B:
                setAmplitudeB( value);
                break;
            case SOUND.AMPLITUDE_C:
                setAmplitudeC( value);
                break;
            case SOUND.FINE_ENVELOPE:
                setFineEnvelope( value);
                break;
            case SOUND.COARSE_ENVELOPE:
                setCoarseEnvelope( value);
                break;
            case SOUND.ENVELOPE_SHAPE:
                setEnvelopeShape( value);
                break;
            case SOUND.IOPORT_A:
                setIOPortA( value);
                break;
            case SOUND.IOPORT_B:
                setIOPortB( value);
                break;
            default:
                break;
        }
    }

    /**
     * Sound-Chip Lesezugriff auf geladenes Register addressLatch
     */
    public int getData() {
        // Returns the stored, masked byte rather than derived state; for R7 after reset this is
        // 0xFF.
        return regs[addressLatch];
    }


    /**
     * R0: Fine Tone A
     */
    protected void setFineToneA(int value) {
        regs[FINE_TONE_A] = value & 0xff;
        // The 12-bit period joins the four-bit coarse value with the fine byte; coarse 0x1 and
        // fine 0x40 give 0x140 = 320 steps. Writing either half recomputes it at once.
        periodA = (regs[COARSE_TONE_A] << 8) | regs[FINE_TONE_A];
    }

    protected void setCoarseToneA(int value) {
        regs[COARSE_TONE_A] = value & 0x0f;
        periodA = (regs[COARSE_TONE_A] << 8) | regs[FINE_TONE_A];
    }

    protected void setFineToneB(int value) {
        regs[FINE_TONE_B] = value & 0xff;
        periodB = (regs[COARSE_TONE_B] << 8) | regs[FINE_TONE_B];
    }

    protected void setCoarseToneB(int value) {
        regs[COARSE_TONE_B] = value & 0x0f;
        periodB = (regs[COARSE_TONE_B] << 8) | regs[FINE_TONE_B];
    }

    protected void setFineToneC(int value) {
        regs[FINE_TONE_C] = value & 0xff;
        periodC = (regs[COARSE_TONE_C] << 8) | regs[FINE_TONE_C];
    }

    protected void setCoarseToneC(int value) {
        regs[COARSE_TONE_C] = value & 0xf;
        periodC = (regs[COARSE_TONE_C] << 8) | regs[FINE_TONE_C];
    }

    protected void setNoisePeriod(int value) {
        // Only stored; update reads it the next time the noise period runs out.
        regs[NOISE_PERIOD] = value & 0x1f;
    }

    /**
     * Each of the low six bits switches one source off when set; 0x38 keeps all three tones and
     * silences noise on every channel.
     */
    protected void setMixer(int value) {
        regs[MIXER] = value & 0xff;
        disableToneA = (value & TONE_A) != 0;
        disableToneB = (value & TONE_B) != 0;
        disableToneC = (value & TONE_C) != 0;
        disableNoiseA = (value & NOISE_A) != 0;
        disableNoiseB = (value & NOISE_B) != 0;
        disableNoiseC = (value & NOISE_C) != 0;
    }

    /**
     * Bit 4 selects envelope mode, in which the channel takes the current envelope level;
     * otherwise the low four bits pick a fixed level. 0x0C plays level 12, while 0x10 follows the
     * envelope.
     */
    protected void setAmplitudeA(int value) {
        regs[AMPLITUDE_A] = value & 0x1f;
        envelopeA = (value & ENVELOPE) != 0;
        if (envelopeA) {
            amplitudeA = volumeLevel[amplitudeEnv];
        } else {
            amplitudeA = volumeLevel[value & 0xf];
        }
    }

    protected void setAmplitudeB(int value) {
        regs[AMPLITUDE_B] = value & 0x1f;
        envelopeB = (value & ENVELOPE) != 0;
        if (envelopeB) {
            amplitudeB = volumeLevel[amplitudeEnv];
        } else {
            amplitudeB = volumeLevel[value & 0xf];
        }
    }

    protected void setAmplitudeC(int value) {
        regs[AMPLITUDE_C] = value & 0x1f;
        envelopeC = (value & ENVELOPE) != 0;
        if (envelopeC) {
            amplitudeC = volumeLevel[amplitudeEnv];
        } else {
            amplitudeC = volumeLevel[value & 0xf];
        }
    }

    /**
     * The envelope period is the 16-bit value doubled, with zero counted as 1, giving 2; fine 0x10
     * with coarse 0 gives 32 steps per level.
     */
    protected void setFineEnvelope(int value) {
        regs[FINE_ENVELOPE] = value & 0xff;
        envelopePeriod = (regs[COARSE_ENVELOPE] << 8) | regs[FINE_ENVELOPE];
        if (envelopePeriod == 0) {
            envelopePeriod = 2;
        } else {
            envelopePeriod <<= 1;
        }
    }

    protected void setCoarseEnvelope(int value) {
        regs[COARSE_ENVELOPE] = value & 0xff;
        envelopePeriod = (regs[COARSE_ENVELOPE] << 8) | regs[FINE_ENVELOPE];
        if (envelopePeriod == 0) {
            envelopePeriod = 2;
        } else {
            envelopePeriod <<= 1;
        }
    }


    /**
     * Writing R13 always restarts the envelope, even with an unchanged value: the level goes to 0
     * for rising shapes or 15 for falling ones, the counter is cleared and Continue is set.
     */
    protected void setEnvelopeShape(int value) {
        regs[ENVELOPE_SHAPE] = value & 0x0f;
        Hold = (value & HOLD) != 0;
        Alternate = (value & ALTERNATE) != 0;
        Attack = (value & ATTACK) != 0;
        amplitudeEnv = Attack ? 0 : 0x0f;
        Continue = true;
        envelopeCounter = 0;

        // Channels in envelope mode jump to the starting level at once instead of waiting for the
        // first envelope step.
        if (envelopeA) {
            amplitudeA = volumeLevel[amplitudeEnv];
        }
        if (envelopeB) {
            amplitudeB = volumeLevel[amplitudeEnv];
        }
        if (envelopeC) {
            amplitudeC = volumeLevel[amplitudeEnv];
        }
    }

    /**
     * Only stored; getData returns it, but no sound state reads it.
     */
    protected void setIOPortA(int value) {
        regs[IOPORT_A] = value & 0xff;
    }

    protected void setIOPortB(int value) {
        regs[IOPORT_B] = value & 0xff;
    }

} // end of class SOUND
