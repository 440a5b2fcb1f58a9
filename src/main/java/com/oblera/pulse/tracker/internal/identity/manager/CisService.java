package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;

import retrofit2.b;
import retrofit2.w.a;
import retrofit2.w.j;
import retrofit2.w.m;

/**
 * The relative path api/v1/identify is resolved against the CIS URL given to the builder in
 * provideCisService.
 */
interface CisService {
    @m("api/v1/identify")
    @j("Origin: null")
    b<Identity> identify(@a Identity identity);
}
