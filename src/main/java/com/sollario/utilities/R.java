package com.sollario.utilities;

public final class R {
    private R() {}

    public static final class string {

        public static final int intentChooser_sendReportUsing = 2131886743;

        public static final int intentChooser_shareVia = 2131886744;

        public static final int intentChooser_urls = 2131886745;


        public static final int urls_googlePlayPackage = 2131887380;
        private string() {}

    }

}
