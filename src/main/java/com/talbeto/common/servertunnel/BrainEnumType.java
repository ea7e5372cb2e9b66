/*
 * Groups two enums. BrainType pairs each content kind with a lowercase string key.
 * SupportedMimeType lists the accepted document formats with an extension, a MIME type and a
 * byte-size cap, and offers lookups from an extension or a MIME type.
 */
package com.talbeto.common.servertunnel;

public class BrainEnumType {

    public enum BrainType {
        Text("text"),
        File("file"),
        Image("image"),
        Url("url");

        private final String key;

        BrainType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public enum SupportedMimeType {
        /**
         * The caps are shifts by 20 bits, that is, mebibytes. 20L << 20 is 20,971,520 bytes, and
         * Txt's 5L << 20 is 5,242,880 bytes.
         */
        Pdf("pdf", "application/pdf", 20L << 20),
        Txt("txt", "text/plain", 5L << 20),
        Docx("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 20L << 20),
        Pptx("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", 20L << 20),
        Epub("epub", "application/epub+zip", 20L << 20);

        private final String ext;
        private final String mime;
        private final Long maxSize;

        SupportedMimeType(String ext, String mime, Long maxSize) {
            this.ext = ext;
            this.mime = mime;
            this.maxSize = maxSize;
        }

        public String getMime() {
            return mime;
        }

        public Long getMaxSize() {
            return maxSize;
        }

        /**
         * Matches ignoring case, so "PDF" finds Pdf. It returns null when nothing matches,
         * including for a null argument.
         */
        public static SupportedMimeType getByExt(String ext) {
            for (SupportedMimeType type : values()) {
                if (type.ext.equalsIgnoreCase(ext)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Unlike getByExt, this match is exact and case-sensitive. It returns null for an unknown
         * or null MIME type.
         */
        public static String getExtByMime(String mime) {
            for (SupportedMimeType type : values()) {
                if (type.mime.equals(mime)) {
                    return type.ext;
                }
            }
            return null;
        }
    }
}
