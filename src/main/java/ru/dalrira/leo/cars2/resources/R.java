package ru.dalrira.leo.cars2.resources;

public final class R {

    private R() {
    }

    public final static class string {

        public static final int app_name = 2131755043;

        private string() {
        }

    }

}
