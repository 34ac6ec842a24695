/*
 * Stand-in for Google Mobile Ads (not served by any registry reachable here): the placeholder
 * native ad that the stand-in AdLoader delivers.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public final class StandIn {
    private StandIn() {}

    public static NativeAd nativeAd(AdListener listener) {
        return new NativeAd() {
            private boolean destroyed;

            @Override
            public String getHeadline() {
                // Fixed text, the same for every ad delivered, where a served ad carries its own
                // assets.
                return "Test ad";
            }

            @Override
            public String getBody() {
                return "Placeholder native ad (no network)";
            }

            @Override
            public String getCallToAction() {
                return "Open";
            }

            @Override
            public Image getIcon() {
                return null;
            }

            @Override
            public MediaContent getMediaContent() {
                // The media content is fixed too: always 16:9 and never video.
                return new MediaContent() {
                    @Override
                    public float getAspectRatio() {
                        return 16f / 9f;
                    }

                    @Override
                    public boolean hasVideoContent() {
                        return false;
                    }
                };
            }

            @Override
            public void destroy() {
                destroyed = true;
            }

            @Override
            void recordClick() {
                if (!destroyed && listener != null) {
                    listener.onAdClicked();
                    listener.onAdOpened();
                }
            }
        };
    }
}
