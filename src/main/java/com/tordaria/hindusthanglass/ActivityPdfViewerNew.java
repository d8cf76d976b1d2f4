/*
 * Fetches the URL passed in the "file" extra as raw bytes, writes them to a fixed cache file and
 * renders every page as a bitmap, added in order to a vertical layout. Download, write and render
 * failures all end in failed, which hides the progress bar and shows the no-data view and a toast.
 */
package com.tordaria.hindusthanglass;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads the PDF named by the "file" extra and shows its pages one under another.
 */
public class ActivityPdfViewerNew extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    LinearLayout pages;
    ProgressBar progressBar;
    FrameLayout noData;
    File pdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        pages = findViewById(R.id.pages);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);
        // One fixed name, so each opening overwrites the previous download.
        pdf = new File(getCacheDir(), "statement.pdf");
        download(getIntent().getStringExtra("file"));
    }

    private void download(String url) {
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed();
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The body bytes are returned unchanged; the renderer reads them from the file
                // later.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                showPages(data);
            }
        };
        // Kept out of Volley's cache, so each opening downloads the file again.
        request.setShouldCache(false);
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    private void showPages(byte[] data) {
        try {
            // PdfRenderer needs a seekable file descriptor, so the bytes are written to disk first
            // instead of being rendered from memory.
            FileOutputStream out = new FileOutputStream(pdf);
            out.write(data);
            out.close();
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Twice the page size for sharper output: a 595 by 842 page gives a 1190 by 1684
                // bitmap, about 8 MB at 4 bytes a pixel.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                // Rendering leaves blank areas transparent, so white is painted first to give the
                // page a paper background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
            progressBar.setVisibility(View.GONE);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            failed();
        }
    }

    private void failed() {
        progressBar.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Unable to load the statement", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
    }
}
