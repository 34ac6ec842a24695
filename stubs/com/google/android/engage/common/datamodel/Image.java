// Stand-in for the Engage SDK (com.google.android.engage), which no reachable registry serves:
// an image reference with its size in pixels.
package com.google.android.engage.common.datamodel;

import android.net.Uri;

/**
 * Unlike the Engage SDK's Image, this stub has no getters, so the uri and size are set but never
 * read back.
 */
public final class Image {

    private final Uri imageUri;
    private final int imageWidthInPixel;
    private final int imageHeightInPixel;

    private Image(Builder builder) {
        this.imageUri = builder.imageUri;
        this.imageWidthInPixel = builder.imageWidthInPixel;
        this.imageHeightInPixel = builder.imageHeightInPixel;
    }

    public static final class Builder {
        private Uri imageUri;
        private int imageWidthInPixel;
        private int imageHeightInPixel;

        public Builder setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder setImageWidthInPixel(int width) {
            this.imageWidthInPixel = width;
            return this;
        }

        public Builder setImageHeightInPixel(int height) {
            this.imageHeightInPixel = height;
            return this;
        }

        public Image build() {
            if (imageUri == null) throw new IllegalStateException("Image uri is required");
            return new Image(this);
        }
    }
}
