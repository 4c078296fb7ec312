/*
 * Joins three byte dumps from one folder into 1024 words of 24 bits and prints one line per
 * address; each file must hold at least 1024 bytes.
 */
package NKC.Tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PromCombine {

    public static void main(String[] args) throws IOException {

        // Folder of the three PROM dumps: first argument, else the one they were read from first
        String dir = (args.length > 0) ? args[0] : "/users/jdoe/Downloads/PROMs";
        byte[] d6 = Files.readAllBytes(Paths.get(dir, "02113-80006.bin"));
        byte[] d7 = Files.readAllBytes(Paths.get(dir, "02113-80007.bin"));
        byte[] d8 = Files.readAllBytes(Paths.get(dir, "02113-80008.bin"));

        int[] result = new int[1024];
        for (int i=0;i<1024;i++) {
            // Dump 8 gives bits 23-16, dump 7 bits 15-8 and dump 6 bits 7-0; the 0xFF masks stop
            // sign extension, so bytes 0x12, 0x34 and 0x56 give 0x123456.
            result[i] = ((d8[i] & 0xFF) << 16) + ((d7[i] & 0xFF) << 8) + (d6[i] & 0xFF);
            String bin = Integer.toBinaryString(result[i]);
            // toBinaryString drops leading zeros, so the value is right-aligned in 24 columns and
            // the spaces become zeros: 5 turns into 21 zeros followed by 101.
            String pad = String.format("%24s",bin).replaceAll(" ", "0");
            System.out.println(String.format("Address %04o:  %02X %02X %02X  >>  %s", i, d8[i], d7[i], d6[i], pad));
        }
    }
}
