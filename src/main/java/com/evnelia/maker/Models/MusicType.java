package com.evnelia.maker.Models;

public enum MusicType {
    RINGTONE
}
