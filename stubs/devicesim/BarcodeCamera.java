package devicesim;

import java.util.Arrays;

/**
 * A stand-in for the phone's camera held over the barcode of a medicine box: the preview frame it
 * gives (NV21: the luma plane, then neutral chroma) shows the box's EAN-13 code as black bars on
 * white, across the whole height, with a quiet zone of ten modules on each side.
 *
 * <pre>
 *   byte[] frame = BarcodeCamera.preview("6901234567892", 640, 480);
 * </pre>
 */
public final class BarcodeCamera {

    /** The seven modules of each digit in the odd-parity (L) set; 1 is a bar. */
    private static final String[] L_CODES = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};

    /** Which of the six left digits take the even-parity (G) set, for each first digit. */
    private static final String[] PARITY = {"LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG",
            "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL"};

    private static final int QUIET = 10;

    private BarcodeCamera() {
    }

    /** The frame the camera sees of the 13-digit code (its check digit as printed). */
    public static byte[] preview(String ean13, int width, int height) {
        String modules = modules(ean13);
        int moduleWidth = width / (modules.length() + 2 * QUIET);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int x = 0; x < width; x++) {
            int module = x / moduleWidth - QUIET;
            boolean bar = module >= 0 && module < modules.length() && modules.charAt(module) == '1';
            for (int y = 0; y < height; y++) {
                frame[y * width + x] = bar ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static String modules(String ean13) {
        int first = ean13.charAt(0) - '0';
        StringBuilder out = new StringBuilder("101");
        for (int i = 1; i <= 6; i++) {
            String l = L_CODES[ean13.charAt(i) - '0'];
            out.append(PARITY[first].charAt(i - 1) == 'L' ? l : new StringBuilder(invert(l)).reverse());
        }
        out.append("01010");
        for (int i = 7; i <= 12; i++) {
            out.append(invert(L_CODES[ean13.charAt(i) - '0']));
        }
        return out.append("101").toString();
    }

    /** The R set: the L set's modules with bars and spaces swapped (reversed, the G set). */
    private static String invert(String code) {
        return code.replace('0', 'x').replace('1', '0').replace('x', '1');
    }
}
