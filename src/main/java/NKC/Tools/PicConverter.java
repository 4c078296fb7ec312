package NKC.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * This class converts an image file to RAW pics used in the NKC
 * Uses Java integrated functions to load image. No external library needed.
 *
 */
public class PicConverter {

    /**
     * Converts the image to a 512x256 monochrome bitmap (64 bytes per row).
     * The image is centered; black pixels become set bits.
     *
     * @param image source image
     * @return 16384 byte pixel array
     */
    public static byte[] getPixelArray(BufferedImage image) {

        int width = Math.min(image.getWidth(), 512);
        int height = Math.min(image.getHeight(), 256);
        int top = Math.max((256 - height) / 2, 0);
        int left = Math.max((512 - width) / 2, 0);
        int bottom = top + height;
        int right = left + width;
    
        byte[] pixels = new byte[16_384];
        int picy = 0;
        
        for (int row = 0; row < 256; row++) {
            if ((row >= top) & (row < bottom)) {
                int picx = 0;                       
                for (int col = 0; col < 64; col++) {
                    int arraddr = 64 * row + col;
                    int byt = 0;
                    for (int bit = 0; bit < 8; bit++) {                        
                        if ((8 * col + bit >= left) & (8 * col + bit < right)) {
                                int rgb = image.getRGB(picx, picy) & 0xFFFFFF;
                                if (rgb == 0) {
                                    byt = byt | (0x80 >> bit);          
                            }
                            picx++;
                        }
                    }
                    pixels[arraddr] = (byte) byt;
                }
                picy++;
            }
        }
        return pixels;
    }    
    
    
    public static void main(String[] args) throws IOException {

        // Create a JFileChooser
        JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());

        // Show an open file dialog
        int returnOpen = jfc.showOpenDialog(null);
        
        if (returnOpen == JFileChooser.APPROVE_OPTION) {            
            File selectedFile = jfc.getSelectedFile();
            System.out.println(selectedFile.getAbsolutePath());
            
            // read in image
            BufferedImage image = ImageIO.read(selectedFile);
            if (image == null) {
                System.out.println("No readable image: " + selectedFile.getName());
                return;
            }
            System.out.println(String.format("Image width=%d height=%d",image.getWidth(), image.getHeight()));
            // convert image to byte array
            byte[] arr = getPixelArray(image);            
  
            // output array
            int addr = 0;
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 64; x++) {
                    System.out.print(String.format("%02X", arr[addr++]));
                }
                System.out.println();
            }
            
            // Show an save dialog
            int returnSave = jfc.showSaveDialog(null);

            if (returnSave == JFileChooser.APPROVE_OPTION) {            
                File saveFile = jfc.getSelectedFile();
                System.out.println(saveFile.getAbsolutePath());

                // write out image
                try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                    outputStream.write(arr);
                }
            
            }
        } 
    }
}
