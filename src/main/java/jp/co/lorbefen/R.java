package jp.co.lorbefen;

public final class R {

    private R() {}

    public static final class drawable {

        public static final int notify = 0x7f0700cf;

        private drawable() {}
    }

    public static final class raw {

        public static final int jo_replay01 = 0x7f0e0004;

        private raw() {}
    }

    public static final class style {

        public static final int DatePickerDialog = 0x7f100111;

        public static final int DatePickerDialog_Spinner = 0x7f100112;

        public static final int DatePickerDialogSpinnerDatePickerStyle = 0x7f100113;

        private style() {}
    }
}
