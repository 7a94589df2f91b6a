/*
 * Implements the camera backend on the deprecated android.hardware.Camera API. startCamera checks
 * the permission, then posts the open onto a dedicated HandlerThread. There the camera is opened,
 * an NV21 preview size is chosen, the field of view is adjusted for the crop, native code is told
 * through onCameraOpenedNative, and preview frames start flowing into one reused buffer that
 * onPreviewFrame forwards to native code. lockAE and stopCamera post onto the same handler, so
 * those camera calls run in order on that thread. Open failures set cameraState to CAMERA_CLOSED
 * and pass an error code to onCameraErrorNative.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
class LegacyCameraInterface extends CameraInterface implements Camera.PreviewCallback{
	/**
	 * Cached parameters, reassigned on open and after some setParameters calls, and read by the
	 * focus and exposure methods.
	 */
	private Camera camera;
	private Camera.Parameters cameraParameters;
	/**
	 * Single preview buffer, allocated at open time with the size of one NV21 frame.
	 */
	private byte[] previewBuffer = null;

	private Handler cameraHandler = null; //异步线程
	private HandlerThread handlerThread = null;

	private SurfaceTexture previewTexture;

	LegacyCameraInterface(){
		logTag = this.getClass().getSimpleName();
		if (previewTexture == null) {
			// Used only as the preview target given to setPreviewTexture.
			previewTexture = new SurfaceTexture(10);
		}
		cameraState = CAMERA_NOT_OPEND;
	}

	private class SizeAreaComparator implements Comparator<Camera.Size> {

		/**
		 * Compare Size by Area
		 */
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			return compareArea(lhs, rhs);
		}

		public int compareArea(Camera.Size left, Camera.Size right) {
			// Both sides are widened to long before multiplying so large sizes cannot overflow
			// int; signum maps the difference to -1, 0 or 1.
			return Long.signum((long) left.width * left.height - (long) right.width * right.height);
		}
	}

	/**
	 * Keeps sizes whose width and height are both multiples of 16, whose height lies between 480
	 * and maxHeight, and whose width equals the height times 16/9 or 4/3 after truncation. It then
	 * returns the largest of these by area, or null when none passes. Example: 1280x720 passes,
	 * since both are multiples of 16 and 720 * 16 / 9 = 1280; 1920x1080 fails because 1080 % 16 is
	 * 8.
	 */
	private Camera.Size selectPreviewSize(List<Camera.Size> list, int maxHeight) {
		List<Camera.Size> result = new ArrayList<Camera.Size>();

		for (Camera.Size previewSize : list) {
			if (((previewSize.height % 16) + (previewSize.width % 16)) == 0 && previewSize.height <= maxHeight && previewSize.height >= 480) {
				if (previewSize.width == (int) (previewSize.height * (16.0f / 9)) ||
						previewSize.width == (int) (previewSize.height * (4.0f / 3))) {
					result.add(previewSize);
				}
			}
		}
		if (result.isEmpty()) {
			return null;
		}

		return Collections.max(result, new SizeAreaComparator());
	}

	@Override
	public void enableAutoFocus(){
		if (camera == null)
			return;

		if(cameraParameters == null){
			cameraParameters = camera.getParameters();
		}

		// The flag is set even when continuous video focus is unsupported, so later calls do
		// nothing until disableAutoFocus or stopCamera clears it.
		if (!autoFocusEnabled) {
			if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(cameraParameters);
			}
			autoFocusEnabled = true;
		}
	}

	@Override
	public void disableAutoFocus(){
		if (camera == null)
			return;

		if(cameraParameters == null){
			cameraParameters = camera.getParameters();
		}
		if (autoFocusEnabled) {
			List<String> focusModes = cameraParameters.getSupportedFocusModes();
			// Fallback order: a mode named manual if the driver lists one, then fixed, else macro
			// without checking whether it is supported.
			if (focusModes.contains("manual")) {
				cameraParameters.setFocusMode("manual");
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			} else {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			}
			camera.setParameters(cameraParameters);
			autoFocusEnabled = false;
		}
	}

	@Override
	public float getCameraAperture() {
		return 0.0f;
	}

	@Override
	public float getExposureDuration() {
		return 0.0f;
	}

	@Override
	public float getISO() {
		return 0.0f;
	}

	@Override
	public void lockAE() {
		if (cameraHandler == null) {
			LogUtil.w(logTag, "-ar- lockAE() Failed : Camera Handler is null");
			return;
		}
		// Runs on the camera thread, so it is ordered after a pending open.
		cameraHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean autoExposureLocked = false;
				try {
					// If reading the lock fails, the value stays false and the lock is still
					// attempted.
					autoExposureLocked = cameraParameters.getAutoExposureLock();
				} catch (Exception e) {
					LogUtil.w(logTag, "-ar- lockAE() Failed : getAutoExposureLock() error ");
				}
				if (!autoExposureLocked) {
					try {
						cameraParameters.setAutoExposureLock(true);
						camera.setParameters(cameraParameters);
						// Re-read so later changes start from the parameters the camera now
						// reports.
						cameraParameters = camera.getParameters();
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.w(logTag, "-ar- lockAE() Failed");
					}
				}
			}
		});
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Wall-clock seconds at delivery. With setPreviewCallbackWithBuffer the single buffer has
		// to be queued again, or no further frames arrive; it is queued once native code has read
		// it, so the driver cannot overwrite it mid-read.
		double timestamp = System.currentTimeMillis() / 1000.0;
		onFrameDataNative(data, timestamp);
		this.camera.addCallbackBuffer(previewBuffer);
		frameCount++;
	}

	@Override
	public int startCamera(Context context, int requestedWidth, int requestedHeight, boolean isTrackingMode) {
		// Return codes: 0 means the open was queued, not that it succeeded; 2 means the camera
		// permission is missing. The real result arrives later through onCameraOpenedNative or
		// onCameraErrorNative.
		int ret = super.startCamera(context,requestedWidth,requestedHeight, isTrackingMode);
		if (ret == 0){
			cameraState = CAMERA_OPENING;
			if (!DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA)) {
				LogUtil.e(logTag ,"PERMMISION ERR");
				cameraState = CAMERA_CLOSED;
				onCameraErrorNative(2);
				ret = 2;
			} else {
				// The handler thread is created once and kept across stop and start.
				if (cameraHandler == null) {
					//启动一个新线程来操作Camera相关事宜
					handlerThread = new HandlerThread("CameraHandlerThread");
					handlerThread.start();
					cameraHandler = new Handler(handlerThread.getLooper());
				}
				cameraHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							camera = Camera.open(cameraFacing == CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);   // 打开摄像头
						} catch (Exception e) {
							LogUtil.e(logTag , "ERR_CAMERA_OPEN_FAIL :\n"+e.getMessage());
							cameraState = CAMERA_CLOSED;
							onCameraErrorNative(1);
						}
						if (camera == null) {
							LogUtil.e(logTag,"ERR_CAMERA_OPEN_FAIL null");
							cameraState = CAMERA_CLOSED;
							onCameraErrorNative(4);
						} else {
							boolean noPermission = true;
							try {
								// Reads the Camera object's private mHasPermission field by
								// reflection; if the field is absent or unreadable, the exception
								// is ignored and opening continues.
								Field field = camera.getClass().getDeclaredField("mHasPermission");
								field.setAccessible(true);
								noPermission = ! (Boolean)field.get(camera);
								if (noPermission) {
									LogUtil.e(logTag,"ERR_CAMERA_OPEN_FAIL:no permission");
									onCameraErrorNative(2);
									cameraState = CAMERA_CLOSED;
									camera.release();
									camera = null;
									return;
								}
							}catch (Exception e){
							}
							Camera.Size selectedSize = null;
							try {
								cameraParameters = camera.getParameters();
							}catch (Exception e){
								LogUtil.e(logTag,"ERR_CAMERA_OPEN_FAIL getParameters");
								cameraState = CAMERA_CLOSED;
								onCameraErrorNative(4);
								camera.release();
								camera = null;
								return;
							}
							cameraParameters.setPreviewFormat(ImageFormat.NV21);
							imagePixelFormat = ImageFormat.NV21;
							List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();

							// Finds the largest supported size by area; its aspect ratio is the
							// reference for the field-of-view correction below.
							Camera.Size defaultSize = previewSizes.get(0);
							long maxSize = 1;
							for (Camera.Size size : previewSizes) {
								if (size.width * size.height > maxSize) {
									defaultSize = size;
									maxSize = defaultSize.width * defaultSize.height;
								}
							}

							// The requested width is passed as the height cap. If no size
							// qualifies, 640x480 is requested.
							selectedSize = selectPreviewSize(previewSizes, width);
							if (selectedSize == null) {
								width = 640;
								height = 480;
							} else {
								width = selectedSize.width;
								height = selectedSize.height;
							}
							cameraParameters.setPreviewSize(width, height);

							enableAutoFocus();
							cameraParameters.setRecordingHint(true);
							camera.setParameters(cameraParameters);
							// Reading the parameters back makes width and height the size the
							// camera reports, which is what native code is given.
							cameraParameters = camera.getParameters();
							width = cameraParameters.getPreviewSize().width;
							height = cameraParameters.getPreviewSize().height;

							fovX = cameraParameters.getHorizontalViewAngle();
							float fovY = cameraParameters.getVerticalViewAngle();
							double previewAspectRatio = width * 1.0 / height;
							double aspectRatio = defaultSize.width * 1.0 / defaultSize.height;

							double fovXTan = Math.tan(Math.toRadians(fovX * 0.5));
							double fovYTan = Math.tan(Math.toRadians(fovY * 0.5));
							// The reported view angles are taken to cover the largest size's
							// aspect, so a preview with a different aspect narrows one axis.
							// Example: largest size 16:9, fovX 60°, preview 4:3: tan 30° = 0.577,
							// and 0.577 * 1.333 / 1.778 = 0.433; atan gives 23.4°, so fovX becomes
							// 46.8°. fovY is adjusted only for the log.
							if (previewAspectRatio < aspectRatio) {
								fovX = (float)Math.toDegrees(Math.atan(previewAspectRatio * fovXTan / aspectRatio)) * 2.0f;
							} else if (previewAspectRatio > aspectRatio) {
								fovY = (float)Math.toDegrees(Math.atan(fovYTan * aspectRatio / previewAspectRatio)) * 2.0f;
							}
							Log.i(logTag, "--camera onOpened: width:" + width + ",height:" + height + "\n fovX:" + fovX + ",fovY"
									+ fovY + ",format:" + imagePixelFormat);
							cameraState = CAMERA_OPENNED;
							// Native code learns the size before the buffer is allocated and
							// preview starts.
							onCameraOpenedNative(getFOVX(),getWidth(),getHeight(),getImagePixelFormat(),getCameraOrientation());
							// NV21 takes 1.5 bytes per pixel: 1280x720 needs 1,382,400 bytes.
							previewBuffer = new byte[width * height * 3 / 2];
							camera.addCallbackBuffer(previewBuffer);

							try {
								camera.setPreviewTexture(previewTexture);
							} catch (IOException e) {
								LogUtil.i(logTag ,"--camera setPreviewTexture failed");
							}
							// With a buffered callback, frames arrive only while a queued buffer
							// is available, which is why the buffer is added first.
							camera.setPreviewCallbackWithBuffer(LegacyCameraInterface.this); //设置异步回调
							camera.startPreview();
						}
					}
				});
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int stopCamera(){
		super.stopCamera();
		// Posted whenever the camera thread exists: an open still queued there runs first, and
		// the camera it opens is then closed here.
		if (cameraHandler != null) {
			cameraHandler.post(new Runnable() {
				@Override
				public void run() {
					if (camera == null) {
						return;
					}
					try {
						// Preview and the callbacks are stopped before release.
						camera.stopPreview();
						camera.setPreviewCallback(null);
						camera.addCallbackBuffer(null);
						camera.setPreviewTexture(null);
					} catch (IOException e) {
					}
					camera.release();
					camera = null;
					// The next camera opens with its default focus mode.
					autoFocusEnabled = false;
					Log.i(logTag, "--camera onClosed");
					cameraState = CAMERA_CLOSED;
					onCameraDisconnectedNative();
				}
			});
		}
		// Returns 1 at once; the close happens later on the camera thread and is reported through
		// onCameraDisconnectedNative.
		return 1;
	}
}
