// Stand-in for pdfmyxml's PdfDocument (JitPack-only, not served; Java, as the library): renders each page's view
// to a bitmap and writes them as JPEG images, one per A4 page, into <saveDirectory>/<fileName>.pdf; the listener
// hears of it on the main thread after createPdf returns. No progress dialog is shown.
package com.hendrix.pdfmyxml;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    public enum A4_MODE { PORTRAIT, LANDSCAPE }

    public interface Callback {
        void onComplete(File file);
        void onError(Exception e);
    }

    private final Context context;
    private final List<AbstractViewRenderer> paginas = new ArrayList<>();
    private int ancho, alto;
    private A4_MODE orientacion = A4_MODE.PORTRAIT;
    private String nombre = "pdf";
    private File directorio;
    private Callback listener;

    public PdfDocument(Context context) { this.context = context; }

    public void addPage(AbstractViewRenderer page) { paginas.add(page); }
    public void setRenderWidth(int width) { ancho = width; }
    public void setRenderHeight(int height) { alto = height; }
    public void setOrientation(A4_MODE mode) { orientacion = mode; }
    public void setProgressTitle(int resId) {}
    public void setProgressMessage(int resId) {}
    public void setFileName(String name) { nombre = name; }
    public void setSaveDirectory(File dir) { directorio = dir; }
    /**
     * Ignored, so every page is rendered on the main thread, whereas pdfmyxml inflates pages off
     * it when this is false.
     */
    public void setInflateOnMainThread(boolean main) {}
    public void setListener(Callback callback) { listener = callback; }

    public void createPdf(final Context ctx) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                List<byte[]> jpgs = new ArrayList<>();
                for (AbstractViewRenderer p : paginas) {
                    ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                    p.render(ancho, alto).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
                    jpgs.add(jpg.toByteArray());
                }
                File dir = directorio != null ? directorio : (ctx != null ? ctx : context).getFilesDir();
                dir.mkdirs();
                File archivo = new File(dir, nombre + ".pdf");
                try (FileOutputStream out = new FileOutputStream(archivo)) { out.write(escribir(jpgs)); }
                if (listener != null) listener.onComplete(archivo);
            } catch (Exception e) {
                if (listener != null) listener.onError(e);
            }
        });
    }

    private byte[] escribir(List<byte[]> jpgs) {
        int w = orientacion == A4_MODE.PORTRAIT ? 595 : 842, h = orientacion == A4_MODE.PORTRAIT ? 842 : 595;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        escribirTexto(out, "%PDF-1.4\n");
        objeto(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < jpgs.size(); i++) kids.append(3 + i * 3).append(" 0 R ");
        objeto(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + jpgs.size() + " >>", null);
        for (int i = 0; i < jpgs.size(); i++) {
            int p = 3 + i * 3;
            objeto(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im" + i + " "
                    + (p + 2) + " 0 R >> >> /Contents " + (p + 1) + " 0 R >>", null);
            String c = "q " + w + " 0 0 " + h + " 0 0 cm /Im" + i + " Do Q";
            objeto(out, offsets, "<< /Length " + c.length() + " >>", c.getBytes(StandardCharsets.ISO_8859_1));
            objeto(out, offsets, "<< /Type /XObject /Subtype /Image /Width " + ancho + " /Height " + alto
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpgs.get(i).length + " >>", jpgs.get(i));
        }
        int xref = out.size();
        escribirTexto(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) escribirTexto(out, String.format("%010d 00000 n \n", o));
        escribirTexto(out, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void objeto(ByteArrayOutputStream out, List<Integer> offsets, String dic, byte[] stream) {
        offsets.add(out.size());
        escribirTexto(out, offsets.size() + " 0 obj\n" + dic);
        if (stream != null) {
            escribirTexto(out, "\nstream\n");
            out.write(stream, 0, stream.length);
            escribirTexto(out, "\nendstream");
        }
        escribirTexto(out, "\nendobj\n");
    }

    private static void escribirTexto(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
