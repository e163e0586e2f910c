-- Stand-in for the auth schema a Supabase project has: users, sessions and auth.uid().
-- Loaded by start.sh before the app's own supabase/schema.sql.
create extension if not exists pgcrypto;
create schema if not exists auth;

create table auth.users (
    id uuid primary key default gen_random_uuid(),
    email text not null unique,
    encrypted_password text not null,
    raw_user_meta_data jsonb not null default '{}',
    created_at timestamptz not null default now()
);

-- One row per sign-in; a refresh rotates it into a new row and revokes the old one.
create table auth.sessions (
    refresh_token text primary key,
    access_token text not null unique,
    user_id uuid not null references auth.users (id) on delete cascade,
    expires_at timestamptz not null,
    revoked boolean not null default false
);

-- The calling user, as the stand-in sets it for each request.
create function auth.uid() returns uuid language sql stable as $$
    select nullif(current_setting('request.jwt.claim.sub', true), '')::uuid
$$;

do $$ begin
    if not exists (select 1 from pg_roles where rolname = 'authenticated') then
        create role authenticated nologin;
    end if;
end $$;
grant usage on schema auth to authenticated;
grant execute on function auth.uid() to authenticated;
