// Part of the stand-in API server (routes_qr.py): reads the QR code in a picture (JPEG or PNG bytes on
// standard input) with zxing core and prints its text; exits 1 when the picture holds no code.
// Run as: java -cp zxing-core.jar QRDecode.java < picture
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import javax.imageio.ImageIO;

public class QRDecode {
    public static void main(String[] args) throws Exception {
        BufferedImage img = ImageIO.read(System.in);
        if (img == null)
            System.exit(1);
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                    Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            System.out.write(text.getBytes(StandardCharsets.UTF_8));
            System.out.flush();
        } catch (com.google.zxing.ReaderException e) {
            System.exit(1);
        }
    }
}
