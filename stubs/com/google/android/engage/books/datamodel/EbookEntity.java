// Stand-in for the Engage SDK (com.google.android.engage), which no reachable registry serves:
// a book entry with authors, poster images, a deep link and reading progress.
package com.google.android.engage.books.datamodel;

import android.net.Uri;

import com.google.android.engage.common.datamodel.Entity;
import com.google.android.engage.common.datamodel.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the Engage SDK's EbookEntity, this stub offers no getters, so the stored fields cannot be
 * read back.
 */
public final class EbookEntity extends Entity {

    private final List<String> authors;
    private final List<Image> posterImages;
    private final Uri actionLinkUri;
    private final int progressPercentComplete;

    private EbookEntity(Builder builder) {
        super(builder.name);
        this.authors = Collections.unmodifiableList(new ArrayList<>(builder.authors));
        this.posterImages = Collections.unmodifiableList(new ArrayList<>(builder.posterImages));
        this.actionLinkUri = builder.actionLinkUri;
        this.progressPercentComplete = builder.progressPercentComplete;
    }

    public static final class Builder {
        private String name;
        private final List<String> authors = new ArrayList<>();
        private final List<Image> posterImages = new ArrayList<>();
        private Uri actionLinkUri;
        private int progressPercentComplete;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder addAuthor(String author) {
            authors.add(author);
            return this;
        }

        public Builder addPosterImage(Image image) {
            posterImages.add(image);
            return this;
        }

        public Builder setActionLinkUri(Uri uri) {
            this.actionLinkUri = uri;
            return this;
        }

        public Builder setProgressPercentComplete(int percent) {
            if (percent < 0 || percent > 100) throw new IllegalArgumentException("Progress must be 0..100");
            this.progressPercentComplete = percent;
            return this;
        }

        public EbookEntity build() {
            // The Engage SDK's build() also requires poster images, an author and an action link,
            // but this stub checks only the name.
            if (name == null || name.isEmpty()) throw new IllegalStateException("Name is required");
            return new EbookEntity(this);
        }
    }
}
