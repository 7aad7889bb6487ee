/*
 * Lets the user confirm, rotate and upload a captured photo for recognition. onCreateView scales
 * and orients the image in the shared FaceRecognizer.file using its EXIF tag, writes it back and
 * shows it. Each rotate button turns the in-memory bitmap by 90 degrees and overwrites the same
 * file, so the upload sends what is on screen. Uploading runs postFileToServer on a background
 * thread, and progress, failure and the reply come back as Messages to handler, which drives the
 * progress dialogs and on success replaces this fragment with ResultFragment. stopThread carries a
 * cancel request from the dialog button into those progress Messages.
 */
package com.veltatix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltatix.obj.ProgressMultipartEntity;
import com.veltatix.recognizer.FaceRecognizer;
import com.veltatix.recognizer.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class ConfirmImageFragment extends BaseFragment
{
    ImageView iv;
    /**
     * Bitmap currently shown; the rotate listeners turn this in memory instead of decoding the
     * file again, and it becomes null if adjustImageSizeOrientation fails.
     */
    Bitmap bitMap;
    private ImageView btnTryAgain;
    Button btnRotateLeft;
    Button btnRotateRight;
    Button btnConfirmUpload;
    private ProgressDialog progressDialog;

    // 儲存從Http Client傳送的物件
    HttpPost httpPost;
    // 系統常量，上傳錯誤訊息
    private static final int UPLOAD_ERROR = 2;
    // 系統常量，上傳成功訊息
    private static final int UPLOAD_SUCCESS = 1;
    // 系統常量，更新進度條訊息
    private static final int UPDATE_PROGRESS = 0x0;
    // 系統常量，POST 至 Server 訊息
    private static final int POST_TO_SERVER = 0;
    // 判斷要 left 或right rotate
    private static final String ROTATE_LEFT = "left";
    private static final String ROTATE_RIGHT = "right";
    // 中斷上傳的旗標
    int stopThread = 0;
    /**
     * Endpoint that postFileToServer sends the multipart request to.
     */
    private static final String POST_URL = "https://recognizer.example/index.php/face/getFaceRecognize";
    // 宣告一個 Thread
    Thread uploadThread;

    public static ConfirmImageFragment newInstance()
    {
        return new ConfirmImageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null root, so the layout is not attached here; the fragment framework
        // attaches the returned view.
        View v = inflater.inflate(R.layout.confirm_image, null);

        iv = (ImageView) v.findViewById(R.id.checkImage);
        btnConfirmUpload = (Button) v.findViewById(R.id.btn_sure_submit);
        btnRotateLeft = (Button) v.findViewById(R.id.btn_left_rotate);
        btnRotateRight = (Button) v.findViewById(R.id.btn_right_rotate);
        btnTryAgain = (ImageView) v.findViewById(R.id.btn_try_again);

        btnConfirmUpload.setOnClickListener(uploadListener);
        btnRotateLeft.setOnClickListener(rotateLeftListener);
        btnRotateRight.setOnClickListener(rotateRightListener);
        btnTryAgain.setOnClickListener(againListener);

        if (FaceRecognizer.debug)
        {
            Log.e("tmpFile", FaceRecognizer.tmpFile.getPath() + " -- " + FaceRecognizer.tmpFile.exists());
            Log.e("flie", FaceRecognizer.file.getPath() + " -- " + FaceRecognizer.file.exists());
            Log.e("imageUri", FaceRecognizer.imageUri.getPath() + "");
        }
        // Without a readable photo the fragment pops itself and returns the view with no image,
        // skipping the decode below.
        if (FaceRecognizer.file == null || !FaceRecognizer.file.exists())
        {
            Toast.makeText(getActivity(), "處理圖片發生錯誤", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
            return v;
        }
        // "-1" makes adjustImageSizeOrientation take the orientation from the EXIF tag, and a null
        // bitmap makes it decode the file.
        bitMap = adjustImageSizeOrientation(FaceRecognizer.file, "-1", null);
        Log.e("bitMap", (bitMap == null) + "");
        // Writing the scaled, upright bitmap back over the file means the upload sends the same
        // pixels that are displayed.
        saveBitmapDrawableToFile(bitMap, FaceRecognizer.file);
        iv.setImageBitmap(bitMap);

        return v;
    }

    /**
     * 顯示進度條
     */
    private void showProgressDialog(int style, int title, int message, boolean cancelable, int max)
    {
        // Builds a new dialog on each call and stores it in progressDialog, so later dismiss calls
        // act on whichever dialog was shown last.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(style);  //設定對話窗的型態
        progressDialog.setTitle(getText(title));  //對話窗的標題
        progressDialog.setCancelable(cancelable);  //對話窗是否可以關閉
        // Only the horizontal style gets a maximum and a cancel button; the spinner style gets the
        // message text instead, and message is ignored for the horizontal style.
        if (style == ProgressDialog.STYLE_HORIZONTAL)
        {
            progressDialog.setMax(max); //最大值
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.cancel_uploading), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only raises the flag; handler aborts the request itself when the next
                    // progress Message arrives carrying it.
                    stopThread = 1;
                    progressDialog.dismiss();
                }
            });
        }
        else //ProgressDialog.STYLE_SPINNER
        {
            progressDialog.setMessage(getText(message));
        }
        progressDialog.show();
    }

    /**
     * Rotate Left
     */
    private View.OnClickListener rotateLeftListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Because the current bitmap is passed in, it is turned 90 degrees counter-clockwise
            // without re-decoding the file; saving afterwards keeps the file in step for the
            // upload.
            bitMap = adjustImageSizeOrientation(FaceRecognizer.file, ROTATE_LEFT, bitMap);
            saveBitmapDrawableToFile(bitMap, FaceRecognizer.file);
            iv.setImageBitmap(bitMap);
        }
    };

    /**
     * Rotate Right
     */
    private View.OnClickListener rotateRightListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            bitMap = adjustImageSizeOrientation(FaceRecognizer.file, ROTATE_RIGHT, bitMap);
            saveBitmapDrawableToFile(bitMap, FaceRecognizer.file);
            iv.setImageBitmap(bitMap);
        }
    };

    /**
     * 上傳圖片
     */
    private View.OnClickListener uploadListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A horizontal bar from 0 to 100 that can only be closed through its cancel button;
            // the message argument 0 is unused for this style.
            showProgressDialog(ProgressDialog.STYLE_HORIZONTAL, R.string.dialog_title_uploading, 0, false, 100); //STYLE_HORIZONTAL
            // Clearing the flag before starting the thread keeps a cancel from an earlier upload
            // from aborting this one.
            stopThread = 0;
            uploadThread = new Thread(new myThread(FaceRecognizer.file, POST_TO_SERVER));
            uploadThread.start();
        }
    };

    /**
     * 再試一次，返回上頁
     */
    private View.OnClickListener againListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            popCurrentFragment();
        }
    };

    /**
     * 定義主要的 Handler
     * 接收不同動作相對應的訊息
     * 1.更新進度條
     * 2.上傳錯誤
     * 3.上傳成功
     */
    Handler handler = new Handler()
    {
        // A Handler built with no arguments binds to the looper of the thread that creates the
        // fragment; the upload thread never touches the dialogs itself and only sends Messages
        // here.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_PROGRESS:
                    // arg2 is the stopThread value at the time of the callback; 1 aborts the POST,
                    // interrupts the upload thread and closes the dialog.
                    if (msg.arg2 == 1)
                    {
                        httpPost.abort();
                        if (uploadThread != null)
                            uploadThread.interrupt();
                        progressDialog.dismiss();
                    }
                    else if (msg.arg2 == 0)
                    {
                        progressDialog.setProgress(msg.arg1);
                        // Once the percentage reaches 100 the bar is swapped for a cancelable
                        // spinner that stays up while the reply is awaited.
                        if (progressDialog.getProgress() >= 100)
                        {
                            progressDialog.dismiss();
                            showProgressDialog(ProgressDialog.STYLE_SPINNER, R.string.dialog_title_recognizing,
                                    R.string.dialog_message_recognizing, true, 0); //轉圈圈
                        }
                    }
                    break;
                case UPLOAD_ERROR:
                    // The error dialog's button dismisses both itself and whichever progress
                    // dialog is current, bar or spinner.
                    if (uploadThread != null)
                        uploadThread.interrupt();
                    // Any exception while building or showing the error dialog is ignored.
                    try
                    {
                        new AlertDialog.Builder(getActivity()).setMessage(getText(R.string.dialog_cant_connection_to_web)).setPositiveButton
                                (R.string.sure, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        progressDialog.dismiss();
                                    } // end of 'onClick()'
                                } // end of 'Dialog
                                ).show();
                    }
                    catch (Exception e)
                    {

                    }
                    break;
                case UPLOAD_SUCCESS:
                    String outputStr = (String) msg.obj;
                    // An empty reply does not navigate, but the dialog is still dismissed.
                    if (outputStr != null && !"".equals(outputStr))
                    {
                        goToResult(outputStr);
                        if (FaceRecognizer.debug)
                            Log.e("upload", "UPLOAD_SUCCESS");
                    }
                    progressDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onDestroy()
    {
        // The cast requires the host activity to be FaceRecognizer; its deleteTempFile runs
        // whenever this fragment is destroyed.
        super.onDestroy();
        ((FaceRecognizer) getActivity()).deleteTempFile();
        if (FaceRecognizer.debug)
            Log.e("onDestroyComfirmImageFragment", "onDestroy");
    }

    /**
     * Bitmap有關Exif資訊的轉向旋轉
     */
    private Bitmap adjustImageSizeOrientation(File f, String orientation, Bitmap bm)
    {
        // Decodes the file scaled down towards 500 pixels and returns a rotated copy, or null on
        // any failure. The sample size is the larger of floor(height/500) and floor(width/500)
        // when either exceeds 1. For a photo 2000 wide and 1500 high that is max(4, 3) = 4, so
        // about 500x375 is decoded, while a largest side of 999 gives floor(1.998) = 1 and
        // full-size decoding.
        Bitmap resizedBitmap = null;
        Bitmap bitmapOrg = null;
        try
        {
            ExifInterface exif = new ExifInterface(f.toString());
            // The "-1" sentinel is replaced by the EXIF tag's string; a photo without the tag
            // yields null, which matches no branch below, so it is not rotated.
            if ("-1".equals(orientation))
                orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            //圖片最大寬，高限制
            float imagew = 500;
            float imageh = 500;
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;

            // 只讀取圖片尺寸，用來計算縮小比例
            bitmapOrg = BitmapFactory.decodeFile(f.toString(), bitmapFactoryOptions);
            int yRatio = (int) Math.floor(bitmapFactoryOptions.outHeight / imageh);
            int xRatio = (int) Math.floor(bitmapFactoryOptions.outWidth / imagew);

            if (yRatio > 1 || xRatio > 1)
            {
                if (yRatio > xRatio)
                {
                    if (yRatio < 1) yRatio = 1;
                    bitmapFactoryOptions.inSampleSize = yRatio;
                }
                else
                {
                    if (xRatio < 1) xRatio = 1;
                    bitmapFactoryOptions.inSampleSize = xRatio;
                }
            }
            bitmapFactoryOptions.inJustDecodeBounds = false;

            // With a bitmap passed in, the sample size computed above goes unused and the given
            // bitmap is rotated as it is.
            if (bm == null)
                bitmapOrg = BitmapFactory.decodeFile(f.toString(), bitmapFactoryOptions);
            else
                bitmapOrg = bm;
            int height = bitmapOrg.getHeight();
            int width = bitmapOrg.getWidth();
            Matrix matrix = new Matrix();
            // EXIF orientation values "6", "3" and "8" are turned 90, 180 and 270 degrees
            // clockwise; any other value leaves the image unrotated.
            if ("6".equals(orientation))
            {
                matrix.postRotate(90);
            }
            else if ("3".equals(orientation))
            {
                matrix.postRotate(180);
            }
            else if ("8".equals(orientation))
            {
                matrix.postRotate(-90);
            }
            else if (ROTATE_LEFT.equals(orientation))
            {
                matrix.postRotate(-90);
            }
            else if (ROTATE_RIGHT.equals(orientation))
            {
                matrix.postRotate(90);
            }
            // The matrix rotates the copy and filtering smooths it; width and height swap for
            // 90-degree turns.
            resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        }
        catch (OutOfMemoryError e)
        {
            // On running out of memory the source bitmap is recycled and null is returned; other
            // exceptions also return null.
            e.printStackTrace();
            if (bitmapOrg != null && !bitmapOrg.isRecycled())
            {
                bitmapOrg.recycle();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resizedBitmap;
    }



    /**
     * Bitmap 存至 File
     */
    public static boolean saveBitmapDrawableToFile(Bitmap bitmap, File f)
    {
        // Overwrites f with the bitmap as JPEG at quality 100 and returns false when f is null or
        // any step of writing or closing throws; a null bitmap fails inside compress and is
        // reported the same way.
        boolean result = true;
        if (f == null)
            result = false;
        else
        {
            BufferedOutputStream bos = null;
            try
            {
                bos = new BufferedOutputStream(new FileOutputStream(f));
                if (bos != null)
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                }
            }
            catch (FileNotFoundException e)
            {
                result = false;
                e.printStackTrace();
            }
            catch (IOException e)
            {
                result = false;
                e.printStackTrace();
            }
            catch (Exception e)
            {
                result = false;
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (bos != null)
                        bos.close();
                }
                catch (IOException e)
                {
                    result = false;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 把圖片傳至Server
     */
    private String postFileToServer(final File file)
    {
        // 宣告值傳回前端
        String httpResponse = "";
        // Returns "" when the request fails, the reply is not status 200 or has no body; myThread
        // treats "" as an upload error.
        HttpClient httpClient = new DefaultHttpClient();
        // HTTP/1.1 with a 5000 ms limit on establishing the connection.
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        // 利用 HttPost 方法 POST 檔案至 Server
        httpPost = new HttpPost(POST_URL);
        // 處理上傳進度條
        ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener()
        {
            // Treats num as bytes sent out of the file length and turns it into a percentage, e.g.
            // 512,000 of 1,024,000 gives 50, then posts it with the current stopThread value so
            // handler can act on a cancel.
            @Override
            public void transferred(long num)
            {

                long total = file.length();
                float nowProgress = (num / (float) total) * 100;
                Message message = new Message();
                message.what = UPDATE_PROGRESS;
                message.arg1 = (int) nowProgress;
                message.arg2 = stopThread;
                handler.sendMessage(message);
            }
        });

        // 設定 POST 檔案需要的參數
        ContentBody cbFile = new FileBody(file, "image/jpeg");
        try
        {
            // Two multipart fields: the JPEG under "userfile" and "ver" set to "3".
            mpEntity.addPart("userfile", cbFile);
            mpEntity.addPart("ver", new StringBody("3"));
            httpPost.setEntity(mpEntity);
            // 執行 Http Post Request
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity resEntity = response.getEntity();
            if (resEntity != null && response.getStatusLine().getStatusCode() == 200)
            {
                httpResponse = EntityUtils.toString(resEntity);
                // Consumes what is left of the response stream so its connection can be released.
                resEntity.consumeContent();
            }
        }
        catch (Exception e)
        {
            // Any failure, including a request aborted by handler after a cancel, lands here; the
            // request is aborted to release its connection and the empty reply is returned.
            if (FaceRecognizer.debug)
                Log.e("Upload Error", e + "");
            e.printStackTrace();
            // 清除httppost等，釋放連線
            httpPost.abort();
        }
        finally
        {
            // Shutting the connection manager down in finally closes this client's connections on
            // every path, since each upload builds a new client.
            httpClient.getConnectionManager().shutdown();
        }
        return httpResponse;
    }


    /**
     * 切換至結果清單頁
     */
    public void goToResult(String result)
    {
        // Replaces this fragment inside mainLayout with a back-stack entry, so back returns here;
        // commitAllowingStateLoss lets the switch go through even if the reply arrives after the
        // activity saved its state.
        changeFragmentViaReplace(R.id.mainLayout, ResultFragment.newInstance(result), true, true);
    }

    /**
     * 宣告一個 Thread 執行所有要求的動作(上傳、辨識..)
     */
    class myThread implements Runnable
    {
        /**
         * Runnable for the upload thread; the file and action code are fixed at construction, and
         * run sends exactly one Message to handler when it finishes.
         */
        private File file;
        private int action;

        public myThread(File f, int action)
        {
            this.file = f;
            this.action = action; //要做什動作的編號
        }

        @Override
        public void run()
        {
            // An action other than POST_TO_SERVER leaves what at 0, which handler reads as a
            // progress update with arg1 and arg2 at 0.
            Message message = new Message();
            if (action == POST_TO_SERVER)
            {
                // 把圖片傳至Server
                String outputStr = postFileToServer(file);
                if (outputStr != null && !"".equals(outputStr))
                {
                    if (FaceRecognizer.debug)
                        Log.e("post result", outputStr + "");
                    message.what = UPLOAD_SUCCESS ;
                    message.obj = outputStr;
                }
                else
                {
                    message.what = UPLOAD_ERROR;
                    // handler ignores obj for errors; it only interrupts the thread and shows the
                    // error dialog.
                    message.obj = outputStr;
                }
            }
            handler.sendMessage(message);
        }
    }
}
