/*
 * Shows the current diagnostic certificate and lets the user save it as an image. On creation it
 * asks CertificateViewModel for a certificate for the current time, then fills the status text,
 * date and progress bar each time certificateLiveData emits. The save button renders the whole
 * root layout into a bitmap through getBitmap and passes it to saveReport, which writes a JPEG
 * into the app's external files folder and asks the media scanner to index it.
 */
package com.lansator.diagnostix.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.lansator.diagnostix.R
import com.lansator.diagnostix.databinding.ActivityCertificateBinding
import com.lansator.diagnostix.util.toDate
import com.lansator.diagnostix.viewModel.CertificateViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class CertificateActivity : AppCompatActivity() {


    private lateinit var binding: ActivityCertificateBinding

    private val viewModel: CertificateViewModel by lazy {
        ViewModelProvider(this, defaultViewModelProviderFactory)
            .get(CertificateViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_certificate)
        setViews()
    }

    private fun setViews() {
        viewModel.fetchCertificate(System.currentTimeMillis().toDate())

        binding.close.setOnClickListener {
            finish()
        }

        binding.saveButton.setOnClickListener {
            saveReport(getBitmap(binding.root))
        }

        viewModel.certificateLiveData.observe(this) { certificate ->
            binding.deviceStatus.text = certificate.deviceStatus
            binding.reportDate.text = certificate.reportDate
            binding.progressBar.apply {
                setMaxProgress(100.0)
                setProgress(certificate.reportPercentage, maxProgress)
            }
        }
    }

    fun saveReport(bitmap: Bitmap) {
        val savedDate: Date = Date()
        // The timestamp becomes part of the file name, so two saves within the same minute resolve
        // to the same file and FileOutputStream replaces the earlier one.
        val date = DateFormat.format("yyyy-MM-dd-hh:mm", savedDate)


        try {
            val path = getExternalFilesDir("Certificates")
            val strDirectory = path?.absolutePath.toString()
            val certificateFile = File(strDirectory, "Certificate_$date.jpg")
            // use closes the stream even if compress throws; any failure in this block is only
            // printed, and then no broadcast is sent.
            FileOutputStream(certificateFile).use { fOut ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
            }
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(certificateFile)
                )
            )
        } catch (e: Exception) {
            println("Error occurred: $e")
        }
    }


    fun getBitmap(view: View): Bitmap {
        // Width and height must be non-zero or createBitmap throws; this holds here because
        // capture starts from a click on an already laid-out screen.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawable = view.background
        // The background is painted first, or a colorAccent fill when the view has none, so the
        // capture has an opaque backdrop under the content that view.draw then paints on top.
        if (drawable != null) drawable.draw(canvas)
        else canvas.drawColor(resources.getColor(R.color.colorAccent, null))
        view.draw(canvas)
        return bitmap
    }
}
