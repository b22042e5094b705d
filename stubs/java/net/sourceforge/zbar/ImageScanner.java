// Replacement for ZBar's ImageScanner (a native library), written from the app's calls: it hands the grey plane of
// the frame to com.google.zxing:core, which finds and decodes the barcodes.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
    private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /** Accepted for ZBar's sake; zxing always reads every row and column of the frame. */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Returns how many barcodes the frame holds (0 for none); getResults gives them. */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<Symbol>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            for (Result result : reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)))) {
                symbols.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            // nothing in this frame
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
