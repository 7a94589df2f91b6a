/*
 * Drives one Camera2 device as the frame source: it picks a camera by facing, chooses a YUV output
 * size, derives a horizontal field of view, opens the device on a private HandlerThread, and
 * streams frames from an ImageReader into a reused byte array handed to onFrameDataNative with a
 * timestamp. startCamera runs chooseCamera and then openCamera. The device's onOpened builds the
 * reader and then the session, and the session's onConfigured starts the repeating request.
 * openLock is taken before openCamera and released by the device callbacks, so stopCamera blocks
 * until opening has finished before it closes the device. cameraState, frameCount and the
 * autofocus flag are shared with the inherited base and are written from callbacks on the
 * background thread.
 */
package com.netease.insightar.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Callbacks, the reader listener and repeating requests all run on backgroundHandler, so most
 * fields here are written from that thread while startCamera and stopCamera run on the caller's
 * thread.
 */
class Camera2Controller extends CameraInterface{
    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    private CaptureRequest previewRequest;
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    /**
     * One-permit gate between opening and closing: startCamera takes the permit, the device
     * callbacks give it back, and stopCamera waits for it; null means no open is in progress or
     * live.
     */
    private Semaphore openLock = null;
    private ImageReader imageReader;

    /**
     * Destination of each frame copy, sized width*height*2 in createImageReader; its array is what
     * onFrameDataNative receives, so it is overwritten on every frame.
     */
    private byte[] frameData;
    /**
     * Staging buffer the same length as frameData; plane data is put at fixed offsets here before
     * being copied out in one get.
     */
    private ByteBuffer imageBuffer;

    /**
     * Fires once, 2500 ms after onOpened, to report error 3 if no image has arrived while the
     * state is opened.
     */
    private TimerTask frameTimeoutTask;

    Camera2Controller(){
        logTag = getClass().getSimpleName();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class SizeAreaComparator implements Comparator<Size> {
        public int compareArea(Size size1,Size size2){
            // Multiplies as long so large sizes cannot overflow int, then reduces the difference
            // to -1, 0 or 1; for example, 1280x720 against 640x480 gives signum(921600 - 307200) =
            // 1.
            return Long.signum((long)size1.getWidth() * size1.getHeight() - (long)size2.getWidth() * size2.getHeight());
        }

        @Override
        public int compare(Size o1, Size o2) {
            return compareArea(o1,o2);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int chooseCamera(Context context) {

        CameraManager cameraManager=(CameraManager)context.
                getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds =null;
        int result = 1;
        try {
            cameraIds = cameraManager.getCameraIdList();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "-ar- camera getCameraIdList Error:"+ Log.getStackTraceString(e));
            return 4;
        }
        for (String cameraId : cameraIds) {
            CameraCharacteristics cameraCharacteristics;
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(logTag, "-ar- camera get Camera Characteristics Error:" + Log.getStackTraceString(e));
                // Ends the search rather than skipping, so result stays 1 and the start fails.
                break;
            }
            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            // Skip cameras facing the other side; a camera without facing info is always accepted
            if (cameraFacing == CAMERA_FACING_BACK) {
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
            } else {
                if (facing != null && facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
            }
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }

            // Maps sensor rotation to the codes the native side receives: 0 gives 1, 90 gives 3,
            // 180 gives 2 and 270 gives 4; any other value leaves cameraOrientation unchanged.
            int orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (orientation == 0) {
                this.cameraOrientation = 1;
            } else if (orientation == 90) {
                this.cameraOrientation = 3;
            } else if (orientation == 180) {
                this.cameraOrientation = 2;
            } else if (orientation == 270) {
                this.cameraOrientation = 4;
            }

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point voutSize = new Point();
            windowManager.getDefaultDisplay().getSize(voutSize);
            // The current width, as set by the base startCamera, is the bound chooseSize uses for
            // the height of a candidate size.
            int maxVoutWidth = this.width;
            int maxVoutHeight = this.height;
            Size size = chooseSize(map.getOutputSizes(ImageFormat.YUV_420_888), maxVoutWidth, maxVoutHeight);
            if (size == null) {
                // With no qualifying size it falls back to 640x480 without checking that the
                // camera lists that size.
                this.width = 640;
                this.height = 480;
            } else {
                this.width = size.getWidth();
                this.height = size.getHeight();
            }

            double imageRatio = (double)this.width / this.height;
            float[] f = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            SizeF sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            double senseRatio = (double) sensorSize.getWidth() / sensorSize.getHeight();
            // A positive difference means the sensor is wider than the image, so only part of the
            // sensor width is used: a 6.4x3.6 mm sensor (1.778) with 640x480 (1.333) gives senseX
            // = 6.4 * 1.333 / 1.778 = 4.8 mm.
            double imgRatio = senseRatio - imageRatio;
            double senseX;
            if (imgRatio > 0) {
                senseX = sensorSize.getWidth() * imageRatio / senseRatio;
            } else {
                senseX = sensorSize.getWidth();
            }

            // Pinhole field of view from the first listed focal length: senseX 4.8 mm with f = 4.8
            // mm gives 2 * atan(0.5) = 53.13 degrees.
            fovX = (float)(Math.toDegrees(Math.atan(senseX / (2 * f[0]))) * 2.0);
            Log.i(logTag, "-ar- camera params:" + width + "," + height + " | " + fovX + "," + orientation + "," + imagePixelFormat);
            this.cameraId = cameraId;
            result = 0;
            break;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Size chooseSize(Size[] sizes, int width, int height) {
        Size resultSize = null;
        List<Size> outputSizes =new ArrayList<Size> ();
        for (Size size:sizes){
            // Both remainders are non-negative, so the sum is zero only when each is zero;
            // 1920x1080 fails because 1080 % 16 is 8, while 1280x720 passes.
            if(size.getHeight()%16+size.getWidth()%16==0 &&
                    size.getHeight()<=width && size.getHeight()>=480) {
                float r1 = size.getHeight() * (16.0f / 9);
                float r2 = size.getHeight() * (4.0f / 3);
                // For 720 the 16:9 test gives (int)1280.0 = 1280, and for 480 the 4:3 test gives
                // 640, so 1280x720 and 640x480 are kept.
                if ((int)r1 == size.getWidth() || (int)r2 == size.getWidth())
                    outputSizes.add(size);
            }
        }
        if (outputSizes.size()>0) {
            resultSize = Collections.max(outputSizes, new SizeAreaComparator());
        }
        return resultSize;
    }

    @SuppressLint("NewApi")
    private CameraDevice.StateCallback deviceStateCallback=new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.i(logTag, "-ar- camera onOpened:" + camera);
            // Stored first because createCaptureSession reads cameraDevice and returns early if it
            // is null.
            cameraDevice = camera;
            // Cancels a timer from an earlier open so that only one frame check is pending.
            if (frameTimeoutTask != null)
                frameTimeoutTask.cancel();
            frameTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // frameCount is bumped by the image listener, so a single frame before 2500 ms
                    // suppresses the error; the state check skips the report if the session never
                    // reached CAMERA_OPENNED or was closed.
                    if (frameCount == 0 && cameraState == CAMERA_OPENNED) {
                        onCameraErrorNative(3);
                    }
                }
            };
            new Timer().schedule(frameTimeoutTask, 2500);
            // The reader must exist first, because the session and request target its surface.
            createImageReader();
            createCaptureSession();
            if (openLock!=null) {
                // Gives back the permit taken in startCamera, which unblocks a stopCamera waiting
                // in acquire.
                openLock.release();
            }
            onCameraOpenedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.e(logTag, "-ar- CameraInterface.State onDisconnected");
            releaseImageReader();
            if(frameTimeoutTask !=null){
                frameTimeoutTask.cancel();
                frameTimeoutTask =null;
            }
            // The device passed in, since a disconnect can come before onOpened stored it.
            camera.close();
            cameraDevice =null;
            if (openLock!=null) {
                openLock.release();
                openLock = null;
            }
            cameraState = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(logTag, "-ar- CameraInterface.State onError:"+error);
            releaseImageReader();
            camera.close();
            cameraDevice =null;
            // Runs on the background thread itself, which stopBackgroundThread allows for by
            // skipping the join.
            stopBackgroundThread();
            if (openLock != null) {
                openLock.release();
                openLock = null;
            }
            cameraState = CAMERA_CLOSED;
            // Maps device errors to native codes: in use, too many cameras or disabled give 4;
            // device or service faults give 1; any other value keeps 5.
            int errorCode=5;
            switch (error){
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    errorCode = 4;
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE :
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    errorCode = 1;
                    break;
            }
            onCameraErrorNative(errorCode);
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            Log.i(logTag, "-ar- CameraDevice.State onClosed");
            releaseImageReader();
            // The close requested by stopCamera ends here; this returns the permit stopCamera
            // acquired and clears the gate so a later stopCamera returns 0 at once.
            if (openLock != null) {
                openLock.release();
                openLock = null;
            }
            cameraDevice = null;
            cameraState = CAMERA_CLOSED;
            onCameraDisconnectedNative();
        }
    };

    @SuppressLint("NewApi")
    private CameraCaptureSession.StateCallback sessionStateCallback =new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            LogUtil.i(logTag, "--CaptureSession.State onConfigured");
            // The device may have been cleared by a disconnect or error while the session was
            // being configured.
            if (cameraDevice == null) {
                cameraState = CAMERA_NOT_OPEND;
            } else {
                captureSession = session;
                try {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    // Kept in previewRequest so the aperture, exposure and ISO getters can read
                    // back what was requested.
                    previewRequest = requestBuilder.build();
                    session.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
                    // Setting the opened state here, not in onOpened, is what lets the frame
                    // timeout task report error 3.
                    cameraState = CAMERA_OPENNED;
                    autoFocusEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    cameraState = CAMERA_CLOSED;
                    LogUtil.e(logTag, "--camera setRepeatingRequest Error:" + Log.getStackTraceString(e));
                }
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            LogUtil.e(logTag, "--CaptureSession.State onConfigureFailed");
            if (requestBuilder!=null) {
                // Detaches the listener and drops the builder, so enableAutoFocus and
                // disableAutoFocus do nothing until a new session is built.
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(null, null);
                    requestBuilder.removeTarget(imageReader.getSurface());
                }
                requestBuilder = null;
            }
            cameraState = CAMERA_CLOSED;
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            LogUtil.i(logTag, "--CaptureSession.State onClosed");
            if (requestBuilder!=null) {
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(null, null);
                    requestBuilder.removeTarget(imageReader.getSurface());
                }
                requestBuilder = null;
            }
            captureSession = null;
            cameraState = CAMERA_CLOSED;
        }
    };

    @SuppressLint("NewApi")
    private CameraCaptureSession.CaptureCallback captureCallback =new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {

        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {

        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {

        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            LogUtil.i(logTag, "--CaptureSession.Capture onCaptureFailed");
        }

        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
            LogUtil.i(logTag, "--CaptureSession.Capture onCaptureSequenceCompleted");
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            LogUtil.e(logTag, "--CaptureSession.Capture onCaptureSequenceAborted");
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onCaptureBufferLost(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull Surface target, long frameNumber) {
            LogUtil.e(logTag, "--CaptureSession.Capture onCaptureBufferLost");
        }
    };

    @SuppressLint("NewApi")
    private ImageReader.OnImageAvailableListener imageAvailableListener =new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Counted before the buffer check, so a callback that arrives after the buffers are
            // released still counts toward the timeout check and the collection interval.
            frameCount++;
            // Returns before acquireNextImage, so the image is not taken from the reader on this
            // call.
            if (imageBuffer == null || frameData == null)
                return;
            Image image = reader.acquireNextImage();
            if (image != null) {
                int pixelFormat = image.getFormat();
                Image.Plane[] planes = image.getPlanes();
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                int totalPixel=imageHeight*imageWidth;
                if (pixelFormat==ImageFormat.YUV_420_888) {
                    // A U-plane pixel stride of 1 means separate chroma planes; the format value
                    // then becomes 56, and the planar copy branch below is used.
                    if (planes[1].getPixelStride() == 1)
                        pixelFormat = 56;
                    // A change is reported once through onCameraChangedNative, and
                    // imagePixelFormat then keeps the new value for later frames.
                    if (pixelFormat != imagePixelFormat){
                        imagePixelFormat = pixelFormat;
                        onCameraChangedNative(getFOVX(), getWidth(), getHeight(), getImagePixelFormat(), getCameraOrientation());
                    }
                    //start read data
                    //Because image may be recycle by system,copy the data to other buffer here,
                    //may be use too much copy and memory there
                    if (pixelFormat == ImageFormat.YUV_420_888) {
                        //NV21 in YUV_420_SP
                        imageBuffer.clear();
                        // For 640x480, totalPixel is 307200; with a U and V stride of 2, each
                        // chroma part adds 307200 * 2 / 4 = 153600, so the final position is
                        // 614400, the full frameData length.
                        int sizePos = 0;
                        imageBuffer.put(planes[0].getBuffer());
                        sizePos +=  totalPixel;
                        // The position is set explicitly after each put, so each plane starts at a
                        // fixed offset whatever number of bytes the previous plane buffer held.
                        imageBuffer.position(sizePos);
                        imageBuffer.put(planes[1].getBuffer());
                        sizePos += totalPixel * planes[1].getPixelStride() / 4;
                        imageBuffer.position(sizePos);
                        imageBuffer.put(planes[2].getBuffer());
                        sizePos += totalPixel * planes[2].getPixelStride() / 4;
                        imageBuffer.position(sizePos);
                        // flip sets the limit to the final offset so the get below reads exactly
                        // frameData.length bytes from the start.
                        imageBuffer.flip();
                        imageBuffer.get(frameData);
                    }else{
                        //I420 in YUV_420_P
                        imageBuffer.clear();
                        int sizePos = 0;
                        imageBuffer.put(planes[0].getBuffer());
                        sizePos += totalPixel;
                        imageBuffer.position(sizePos);
                        imageBuffer.put(planes[1].getBuffer());
                        // Each chroma step here is totalPixel / 2, so the offsets are 307200,
                        // 460800 and 614400 for 640x480, again ending at frameData.length.
                        sizePos += totalPixel / 2;
                        imageBuffer.position(sizePos);
                        imageBuffer.put(planes[2].getBuffer());
                        sizePos += totalPixel / 2;
                        imageBuffer.position(sizePos);
                        imageBuffer.flip();
                        imageBuffer.get(frameData);
                    }
                    imageBuffer.rewind();
                    //start deliver data
                    if (frameIndex <= 0) {
                        frameTimestamp = System.currentTimeMillis() / 1000.0;
                        timestamp = image.getTimestamp() / 1e9;
                        frameIndex++;

                    }
                    if (frameIndex > 0) {
                        // Wall-clock base plus sensor time elapsed since the first frame: a base
                        // of 1000.0 s, a first timestamp of 50.0 s and a current one of 50.033 s
                        // give 1000.033.
                        double frameTime = frameTimestamp + (image.getTimestamp()) / 1e9 - timestamp;
                        onFrameDataNative(frameData, frameTime);
                    }
                }
                // Closed after copying, so the reader can reuse the slot; all data the native side
                // sees is in frameData.
                image.close();

                // Every 600th callback posts a garbage-collection request to the background
                // thread, after this frame has been handled.
                if(frameCount % 600 ==0){
                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                LogUtil.d(logTag, "gc when imgCount % 600 == 0");
                                Runtime.getRuntime().gc();
                            }catch (Exception e){}
                        }
                    });
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createCaptureSession() {
        if (cameraDevice == null) {
            cameraState = CAMERA_NOT_OPEND;
        } else {
            try {
                // Kept in requestBuilder so the autofocus methods can rebuild the repeating
                // request from the same template.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            } catch (Exception e) {
                e.printStackTrace();
                cameraState = CAMERA_CLOSED;
                LogUtil.e(logTag, "-ar- camera createCaptureRequest Error:" + Log.getStackTraceString(e));
                return;
            }
            // The reader surface is the only session output and the only request target, so every
            // frame arrives through imageAvailableListener.
            List<Surface> targetSurface = Collections.singletonList(imageReader.getSurface());
            requestBuilder.addTarget(imageReader.getSurface());
            try {
                cameraDevice.createCaptureSession(targetSurface, sessionStateCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
                cameraState = CAMERA_CLOSED;
                LogUtil.e(logTag, "-ar- camera createCaptureSession Error:" + Log.getStackTraceString(e));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeCaptureSession(){
        if (captureSession!=null) {
            try {
                // Pending and repeating captures are stopped before close; captureSession is
                // cleared later by the session's onClosed.
                captureSession.abortCaptures();
                captureSession.stopRepeating();
                captureSession.close();
            } catch (CameraAccessException e) {
                e.printStackTrace();
                LogUtil.e(logTag, "-ar- camera capture stop repeat session error:" + Log.getStackTraceString(e));
            }catch (IllegalStateException e){
                e.printStackTrace();
                LogUtil.e(logTag, "-ar- camera capture stop repeat session error:" + Log.getStackTraceString(e));
                // Only the IllegalStateException path clears the reference at once; after a
                // CameraAccessException it stays set until onClosed.
                captureSession = null;
            }
        }
    }

    private void startBackgroundThread() {
        // Any earlier thread is shut down first, so only one camera thread and handler exist.
        if (handlerThread != null)
            stopBackgroundThread();
        handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (handlerThread != null) {
            // quitSafely lets messages already due run before the looper exits, and join then
            // waits for that.
            handlerThread.quitSafely();
            // Device callbacks run on this thread and may call here; a thread cannot join itself.
            if (Thread.currentThread() != handlerThread) {
                try {
                    handlerThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            handlerThread = null;
        }
        // Cleared even when no thread existed, so later posts through backgroundHandler need a
        // fresh startBackgroundThread.
        backgroundHandler = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createImageReader(){
        // Holds up to 7 images; its listener runs on backgroundHandler, so frame copies never run
        // on the caller's thread.
        this.imageReader=ImageReader.newInstance(this.width, this.height, this.imagePixelFormat, 7);
        this.imageReader.setOnImageAvailableListener(imageAvailableListener,backgroundHandler);
        // The buffers are only allocated for YUV_420_888; startCamera sets that format just before
        // opening, so they exist for each start.
        if(imagePixelFormat==ImageFormat.YUV_420_888) {
            frameData = new byte[width * height * 2];
            imageBuffer =ByteBuffer.allocate(frameData.length);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseImageReader(){
        if (imageReader!=null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (imageBuffer!=null){
            // Only imageBuffer is dropped; frameData keeps its array, and a null imageBuffer alone
            // makes the listener skip frames.
            imageBuffer.clear();
            imageBuffer=null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void enableAutoFocus() {
        // Acts only when autofocus is off and a session and builder are live; otherwise the call
        // is ignored without error.
        if (!autoFocusEnabled){
            if (requestBuilder!=null && captureSession!=null){
                try {
                    // The repeating request is stopped and replaced by one rebuilt from the shared
                    // builder; previewRequest is not updated, so the getters keep reading the
                    // first request.
                    captureSession.stopRepeating();
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    CaptureRequest request = requestBuilder.build();
                    captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                    autoFocusEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(logTag, "-ar- camera openAutoFocus Error:" + Log.getStackTraceString(e));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void disableAutoFocus(){
        if (autoFocusEnabled){
            if (requestBuilder!=null && captureSession!=null){
                try {
                    captureSession.stopRepeating();
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    // The focus distance is in diopters, so 1.4 fixes focus at about 0.71 m while
                    // autofocus is off.
                    requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 1.4f);
                    CaptureRequest request = requestBuilder.build();
                    captureSession.setRepeatingRequest(request, captureCallback, backgroundHandler);
                    autoFocusEnabled = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(logTag, "-ar- camera cancleAutoFocus Error:"+ Log.getStackTraceString(e));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public float getCameraAperture() {
        // Reads the value from the request that was sent, not from a capture result; -1 means no
        // session has been configured yet.
        if (previewRequest != null) {
            float apertureValue = 0.0f;
            try {
                // An unset key returns null, and unboxing it throws, which leaves 0 as the result.
                apertureValue = previewRequest.get(CaptureRequest.LENS_APERTURE);
            } catch (Exception e) {
            }
            return apertureValue;
        } else {
            return -1.0f;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public float getExposureDuration() {
        if (previewRequest != null) {
            float exposureValue = 0.0f;
            try {
                // Exposure time is in nanoseconds; 10,000,000 ns (10 ms) times 1e-8 gives 0.1.
                exposureValue = previewRequest.get(CaptureRequest.SENSOR_EXPOSURE_TIME) * 1e-8f;
            } catch (Exception e) {
            }
            return exposureValue;
        } else {
            return -1.0f;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public float getISO() {
        if (previewRequest != null) {
            float ISOValue = 0.0f;
            try {
                // Same pattern as the aperture: -1 before configuration, and 0 when the key is
                // unset.
                ISOValue = previewRequest.get(CaptureRequest.SENSOR_SENSITIVITY);
            } catch (Exception e) {
            }
            return ISOValue;
        } else {
            return -1.0f;
        }
    }

    @Override
    public void lockAE() {
        super.lockAE();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int startCamera(Context context,int width,int height,boolean frontCamera) {
        super.startCamera(context,width,height,frontCamera);
        int startResult;
        // Returns 13 without touching the camera when this flag is false.
        if (!DeviceUtil.isA) {
            LogUtil.e(logTag, "-ar- ERROR_AppKey_SECRET_ERROR" );
            startResult = 13;
        }else {
            cameraState = CAMERA_OPENING;
            if (!DeviceUtil.isPermissionGranted(context, Manifest.permission.CAMERA)) {
                LogUtil.e(logTag, "-ar- ERR_CAMERA_PERMISION");
                cameraState = CAMERA_CLOSED;
                // A missing permission is reported through onCameraErrorNative with code 2, but
                // the method still returns 0.
                onCameraErrorNative(2);
                startResult = 0;
            } else {
                captureSession = null;
                openLock = new Semaphore(1);
                // Reset before the reader is built so that frame buffers are allocated and the
                // listener starts from the YUV_420_888 path.
                this.imagePixelFormat = ImageFormat.YUV_420_888;
                startBackgroundThread();
                startResult = chooseCamera(context);
                if (startResult!=0) {
                    stopBackgroundThread();
                    openLock = null;
                    cameraState = CAMERA_CLOSED;
                    // Reports native error 4 for any chooseCamera failure, while the return value
                    // keeps chooseCamera's own code (1 or 4).
                    onCameraErrorNative(4);
                }else {
                    CameraManager cameraManager=(CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
                    try {
                        // The semaphore is new with one permit, so this normally succeeds at once;
                        // holding the permit makes stopCamera wait until a device callback
                        // releases it.
                        if (!openLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                            cameraState = CAMERA_CLOSED;
                            onCameraErrorNative(3);
                            startResult = 3;
                        } else {
                            // Opening is asynchronous: 0 is returned before the device exists, and
                            // success or failure arrives through deviceStateCallback.
                            cameraManager.openCamera(this.cameraId, deviceStateCallback, backgroundHandler);
                            startResult = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(logTag, "-ar- camera open Error:\n" + Log.getStackTraceString(e));
                        cameraState = CAMERA_CLOSED;
                        onCameraErrorNative(1);
                        // Returns the permit taken just above before dropping the gate, since no
                        // callback will arrive after a failed openCamera.
                        openLock.release();
                        openLock = null;
                        stopBackgroundThread();
                        startResult = 1;
                    }
                }
            }
        }
        return  startResult;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int stopCamera() {
        super.stopCamera();
        // A null gate means the camera was never started, failed to start, or has already closed,
        // so there is nothing to release.
        if (openLock==null) {
            return 0;
        }
        // The session is closed first; acquire then waits until onOpened, onError or
        // onDisconnected has given back the permit, so the device is not closed halfway through
        // opening.
        this.closeCaptureSession();
        try {
            openLock.acquire();
            if (cameraDevice != null) {
                // The device's onClosed callback then releases the permit, clears openLock and
                // sets the state to closed.
                cameraDevice.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "-ar- camera close Error." + Log.getStackTraceString(e));
        }
        return 1;
    }
}
