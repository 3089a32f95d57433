/*
 * Lazily creates one shared holder whose constructor fetches FFmpegKitUseCase.getInstance(), and
 * later getInstance calls return that same holder. If fetching the use case throws, the exception
 * is printed and getUseCase returns null.
 */
package app.converter.command;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

public class FFmpegUseCaseHolder {
    private FFmpegKitUseCase useCase;
    private static FFmpegUseCaseHolder instance;

    private FFmpegUseCaseHolder(Context appContext) {
        initUseCase(appContext);
    }

    public static FFmpegUseCaseHolder getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegUseCaseHolder(context);
        }
        return instance;
    }

    private void initUseCase(Context context) {
        try {
            useCase = FFmpegKitUseCase.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FFmpegKitUseCase getUseCase() {
        return useCase;
    }
}
