package com.example.data.remote

/**
 * Where the app's Supabase project lives. The system properties `supabase.url` and
 * `supabase.key` override the defaults, which point at the stand-in on this machine.
 */
object SupabaseConfig {
    val url: String get() = System.getProperty("supabase.url") ?: "http://127.0.0.1:54321"
    val anonKey: String get() = System.getProperty("supabase.key") ?: "dayplanner-anon-key"

    val isConfigured: Boolean get() = url.isNotBlank() && anonKey.isNotBlank()
}
