/*
 * Asks whether to upload a score, sends it as an SMS on a background thread, and reports the
 * outcome with Dialog. Confirming shows a waiting dialog with no enabled keys, so it stays up
 * until the thread's result dialog replaces it. A failure's OK leads to confirmRetry, which offers
 * the same upload again. The uploading flag keeps a second send from starting while one is
 * running.
 */
package score;

import app.canvas.GraphicsUtil;
import app.canvas.ScreenSize;

public class ScoreUpload {
    public static boolean uploading = false;
    static String playerName;

    // 弹窗尺寸
    static final int dialogWidth = ScreenSize.screenWidth;
    static final int dialogHeight = ScreenSize.screenHeight;

    // 记录玩家名
    public static void setPlayer(String ticket, int score, String playerNameHint, String token, String timestamp) {
        // Only playerNameHint is kept. The other arguments have no effect.
        setPlayerName(ticket, score, playerNameHint, token);
    }

    // 空实现
    public static void onTick(int dt, int phase) {
    }

    // 启动上传前弹窗确认
    public static void confirmUpload(final int score) {
        // No platform hands over a player's name here, so the score goes under a plain one.
        if (playerName == null) {
            setPlayer(null, score, "player", null, null);
        }
        Dialog.show("\\y6您当前积分为：" + score + "分\n是否上传积分？",
                dialogWidth, dialogHeight, (byte) 1, (byte) 2, new Callback() {
                    public void onAction() {
                        startUpload(score);
                    }
                }, new Callback() {
                    public void onAction() {
                        // 取消，不上传
                    }
                });
    }

    // 弹窗：是否重新上传
    public static void confirmRetry(final int score) {
        Dialog.show("\\y6是否重新上传积分？", dialogWidth, dialogHeight, (byte) 1, (byte) 2,
                new Callback() {
                    public void onAction() {
                        startUpload(score);
                    }
                }, new Callback() {
                    public void onAction() {
                    }
                });
    }

    // 启动上传（显示等待弹窗）
    private static void startUpload(final int score) {
        // While a send is running, a second confirm does nothing.
        if (uploading) return;
        uploading = true;
        // Both enable flags are 0, so handleKeys ignores every key until the thread shows the
        // result dialog.
        Dialog.show("\\y6积分上传中，请等待...", dialogWidth, dialogHeight, (byte) 0, (byte) 0, null, null);
        new Thread(new Runnable() {
            public void run() {
                uploadNow(score);
            }
        }).start();
    }

    private static void uploadNow(int score) {
        uploadScore(score);
        // Cleared only after sendScore returns, and by then it has already shown the success or
        // failure dialog.
        uploading = false;
    }

    // 上传积分
    private static void uploadScore(int score) {
        sendScore(score);
    }

    private static void setPlayerName(String ticket, int score, String playerNameHint, String token) {
        playerName = playerNameHint;
    }

    public static void sendScore(final int score) {
        final String phoneNumber = "5550100000";
        final String separator = "#";
        StringBuffer smsBuffer = new StringBuffer();
        // Builds "#name#score#". For example, the name "player" and score 120 give "#player#120#".
        smsBuffer.append(separator).append(playerName).append(separator).append(score).append(separator);
        try {
            GraphicsUtil.sendSms(phoneNumber, smsBuffer.toString());
            Dialog.show("\\y6积分上传成功！", dialogWidth, dialogHeight, (byte) 1, (byte) 0, new Callback() {
                public void onAction() {
                    // 空实现
                }
            }, null);
        } catch (Exception ex) {
            // Any exception from sendSms lands here. Its OK button re-prompts through
            // confirmRetry, so the user can retry any number of times.
            Dialog.show("\\y6积分上传失败！", dialogWidth, dialogHeight, (byte) 1, (byte) 0, new Callback() {
                public void onAction() {
                    confirmRetry(score);
                }
            }, null);
        }
    }
}
