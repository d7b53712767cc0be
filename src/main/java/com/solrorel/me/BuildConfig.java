package com.solrorel.me;

public final class BuildConfig {
}
