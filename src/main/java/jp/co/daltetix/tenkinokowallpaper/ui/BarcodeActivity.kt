/*
 * Scans QR codes with the camera and finishes with RESULT_OK once a code passes
 * QrCodeService.accept. On every resume it checks Play Services, asks Dexter for the camera
 * permission and, once granted, watches the preview SurfaceView. The camera starts when the
 * surface has a size, either from surfaceCreated or at once if the frame is already non-empty.
 * initDetect builds the detector and CameraSource only while cameraSource is null, and stopCamera
 * releases and clears it when the surface is destroyed, so the next start builds a fresh one.
 * Rejected codes reuse one toast, which is skipped while it is already showing.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast
import androidx.annotation.RequiresPermission
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.component.QrCodeService

/**
 * QRコードのスキャンアクティビティ。
 */
class BarcodeActivity : AppCompatActivity() {

    /**
     * [CameraSource] インスタンス。
     */
    private var cameraSource: CameraSource? = null

    /**
     * QRコードのバリデーションが失敗したことを示すメッセージ。
     */
    private var toast: Toast? = null

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)

        // アクションバーの表示設定
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // QRコードのバリデーション失敗メッセージを初期化
        toast = Toast.makeText(this, R.string.qr_error_invalid, Toast.LENGTH_LONG)
    }

    /**
     * {@inheritDoc}
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow closes the screen without calling setResult, and the event is still passed
        // to super, whose value is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * {@inheritDoc}
     */
    override fun onDestroy() {
        // With the field cleared, a later call to showQrCodeValidateFailed finds null and does
        // nothing.
        toast = null
        super.onDestroy()
    }

    /**
     * {@inheritDoc}
     *
     * カメラの権限を取得し、カメラのスタートを行う。
     */
    override fun onResume() {
        super.onResume()

        // The barcode detector comes from Play Services. For any other status, the error dialog
        // for that status is shown, and cancelling it closes the activity. getErrorDialog may
        // return null, in which case nothing is shown.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            // カメラの権限を取得
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(object : PermissionListener {

                        // MissingPermission is suppressed because this path is reached only after
                        // Dexter reports CAMERA as granted.
                        @SuppressLint("MissingPermission")
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            // プレビューの状態を監視
                            observerSurfaceState()
                        }

                        // Dexter holds the request until the token is continued or cancelled, and
                        // showPermissionRationale does one or the other.
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest,
                                                                        token: PermissionToken) {
                            // 権限が必要な理由をユーザーに表示
                            showPermissionRationale(token)
                        }

                        // On denial, the activity stays open with an empty preview.
                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                            // 何もしない
                        }
                    })
                    .check()
        } else {
            // PlayServicesが利用できない場合はエラーダイアログを表示
            GoogleApiAvailability.getInstance().getErrorDialog(this,
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this), 0) { finish() }?.show()
        }
    }

    /**
     * プレビューのSurfaceの状態を監視するコールバックを設定。
     *
     * Surfaceが利用可能になった時点で、そのサイズをもってカメラを開始する。
     */
    @SuppressLint("MissingPermission")
    private fun observerSurfaceState() {
        // カメラのプレビューを表示する[SurfaceView]を取得
        val preview = findViewById<SurfaceView>(R.id.preview)

        // Surfaceの生成・破棄を監視
        preview.holder.addCallback(object : SurfaceHolder.Callback {

            @SuppressLint("MissingPermission")
            override fun surfaceCreated(holder: SurfaceHolder) {
                // カメラを開始
                with(holder) {
                    // surfaceFrame gives the surface's current pixel size, which initDetect uses
                    // to choose the preview size.
                    startCamera(this, surfaceFrame.width(), surfaceFrame.height())
                }
            }

            // The CameraSource keeps the size it was built with. A new size only takes effect
            // after stopCamera and a rebuild.
            override fun surfaceChanged(holder: SurfaceHolder,
                                        format: Int, width: Int, height: Int) {
                // サイズ変更を無視
            }

            // Removing the callback keeps it from firing again. The next onResume registers a new
            // one once the permission is confirmed.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // プレビューが無効になった場合はカメラを停止
                stopCamera()
                // コールバックを削除
                preview.holder.removeCallback(this)
            }
        })

        // Surfaceのサイズが既に決まっている場合、カメラを開始
        if (preview.holder.surfaceFrame.width() > 0 && preview.holder.surfaceFrame.height() > 0) {
            // The frame already has a size, so the camera starts here rather than waiting for a
            // surfaceCreated call.
            startCamera(preview.holder,
                    preview.holder.surfaceFrame.width(),
                    preview.holder.surfaceFrame.height())
        }
    }

    /**
     * カメラのスタートを行う。
     *
     * QRコードの解析機能を初期化し、[CameraSource]を開始する。
     * （[CameraSource]：カメラのプレビューの表示、フレーム取得とQRコードの解析など、カメラ周りを担う）
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    private fun startCamera(holder: SurfaceHolder, width: Int, height: Int) {
        // 初回呼び出し時は、内部インスタンスを初期化
        initDetect(width, height)

        // カメラを開始
        cameraSource?.start(holder)
    }

    /**
     * カメラのストップを行う。
     */
    private fun stopCamera() {
        // カメラ周りを担っているインスタンスを破棄（再利用ができないので、再生成が必要）
        cameraSource?.stop()
        cameraSource?.release()
        // Clearing the field is what lets initDetect build a new detector and source on the next
        // startCamera.
        cameraSource = null
    }

    /**
     * QRコードの解析機能を初期化。
     */
    private fun initDetect(width: Int, height: Int) {

        // 既存インスタンスがある場合は以降の処理を行わない
        if (cameraSource != null) {
            // This guard stops a second detector from being built when startCamera is reached
            // again while a source exists.
            return
        }

        // QRコード検知部分を初期化
        val barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build()

        // 検知したバーコードの値を判定するコンポーネントを設定
        barcodeDetector.setProcessor(MultiProcessor.Builder(MultiProcessor.Factory<Barcode> {
            // The factory makes a tracker for each barcode the MultiProcessor begins following, so
            // onNewItem fires once per newly seen code rather than on every frame.
            object : Tracker<Barcode>() {
                /**
                 * This runs on the detector's processing thread, which is why the toast is posted
                 * with runOnUiThread.
                 */
                override fun onNewItem(id: Int, barcode: Barcode) {
                    // バーコードが読み取られた場合は、その結果を判定
                    if (QrCodeService.accept(barcode.rawValue)) {
                        // 正常に読み取れたことを返して終了
                        setResult(Activity.RESULT_OK)
                        // Only RESULT_OK is returned, with no data intent, so the caller learns
                        // that a code was accepted but not its value.
                        finish()
                    } else {
                        // QRコードの内容が不適切な場合はエラーメッセージ
                        runOnUiThread {
                            // Because showQrCodeValidateFailed skips while the toast is visible, a
                            // run of bad codes does not queue up messages.
                            showQrCodeValidateFailed()
                        }
                    }
                }
            }
        }).build())

        // プレビューサイズは横長で指定するため、縦長の場合は幅と高さを入れ替え
        val previewWidth = if (width > height) width else height
        // For a portrait 1080×1920 surface, previewWidth becomes 1920 and previewHeight 1080. A
        // square surface keeps both values as they are.
        val previewHeight = if (width > height) height else width

        // [CameraSource] を生成
        cameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .setRequestedPreviewSize(previewWidth, previewHeight)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build()
    }

    /**
     * カメラ権限の必要性を表示。
     */
    private fun showPermissionRationale(token: PermissionToken) {
        AlertDialog.Builder(this)
                .setMessage(R.string.camera_permission_reason_message)
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    // Cancel both ends the request and closes the scanner, so the user is not left
                    // on a screen without a camera.
                    token.cancelPermissionRequest()
                    finish()
                }
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    // continuePermissionRequest brings up the system prompt, whose outcome arrives
                    // in onPermissionGranted or onPermissionDenied.
                    token.continuePermissionRequest()
                }
                .setOnDismissListener { token.cancelPermissionRequest() }
                .show()
    }

    /**
     * バーコードの検証が失敗したことを示すメッセージを表示。
     *
     * 既に表示されている場合は何もしない。
     */
    internal fun showQrCodeValidateFailed() {
        // toast is null before onCreate sets it and after onDestroy, and in both cases the call
        // does nothing.
        toast?.also {
            // 既に表示されている場合は何もしない
            if (it.view.isShown) return

            // QRコードのバリデーション失敗メッセージを表示
            it.show()
        }
    }
}
