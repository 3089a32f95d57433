package components;

import app.media.SupportedFormats;

/** Gives the merger the formats it can read and write. */
public class ToolPresenter {
    private SupportedFormats supportedFormats;

    public SupportedFormats getSupportedFormats() {
        supportedFormats = supportedFormats == null ? new SupportedFormats() : supportedFormats;
        return supportedFormats;
    }
}
