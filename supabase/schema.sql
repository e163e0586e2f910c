-- The app's backend on Supabase: tables and the dp_* functions the app calls. Every function runs
-- as its owner (security definer) and checks the caller, auth.uid(), itself.

create table dp_profiles (
    id uuid primary key references auth.users (id) on delete cascade,
    display_name text not null default '',
    email text not null default '',
    phone text not null default ''
);
alter table dp_profiles enable row level security;
create policy dp_profiles_own on dp_profiles using (id = auth.uid()) with check (id = auth.uid());
grant select, update (display_name) on dp_profiles to authenticated;

create table dp_circles (
    id uuid primary key default gen_random_uuid(),
    name text not null,
    owner_id uuid not null references auth.users (id) on delete cascade,
    created_at timestamptz not null default now()
);

create table dp_members (
    circle_id uuid not null references dp_circles (id) on delete cascade,
    user_id uuid not null references auth.users (id) on delete cascade,
    role text not null default 'member',
    joined_at timestamptz not null default now(),
    primary key (circle_id, user_id)
);

create table dp_invites (
    id uuid primary key default gen_random_uuid(),
    circle_id uuid not null references dp_circles (id) on delete cascade,
    code text not null unique,
    created_by uuid not null references auth.users (id) on delete cascade,
    invited_phone text not null default '',
    invited_user_id uuid references auth.users (id) on delete cascade,
    status text not null default 'pending',
    expires_at timestamptz not null default now() + interval '7 days',
    created_at timestamptz not null default now()
);

-- Shared tasks: the app's own fields in data, the newest change wins by updated_at, a deletion
-- stays as a tombstone; seq orders changes for pulling.
create table dp_tasks (
    uid uuid primary key,
    owner_id uuid not null references auth.users (id) on delete cascade,
    data jsonb not null,
    updated_at bigint not null,
    deleted boolean not null default false,
    edited_by uuid,
    seq bigserial
);

create table dp_push_tokens (
    user_id uuid not null references auth.users (id) on delete cascade,
    token text not null,
    primary key (user_id, token)
);

-- A profile for every new account, from its sign-up data.
create function dp_handle_new_user() returns trigger language plpgsql security definer as $$
begin
    insert into dp_profiles (id, display_name, email, phone)
    values (new.id, coalesce(new.raw_user_meta_data ->> 'display_name', ''), new.email,
            coalesce(new.raw_user_meta_data ->> 'phone', ''));
    return new;
end $$;
create trigger dp_on_new_user after insert on auth.users for each row execute function dp_handle_new_user();

create function dp_me() returns uuid language plpgsql stable as $$
begin
    if auth.uid() is null then raise exception 'Please sign in first.'; end if;
    return auth.uid();
end $$;

create function dp_is_member(p_circle_id uuid, p_user_id uuid) returns boolean language sql stable as $$
    select exists (select 1 from dp_members where circle_id = p_circle_id and user_id = p_user_id)
$$;

-- People who share a group with the caller, the caller included.
create function dp_teammates() returns setof uuid language sql stable security definer as $$
    select auth.uid()
    union
    select m2.user_id from dp_members m1 join dp_members m2 using (circle_id) where m1.user_id = auth.uid()
$$;

create function dp_new_code() returns text language sql volatile as $$
    select string_agg(substr('ABCDEFGHJKLMNPQRSTUVWXYZ23456789', 1 + (get_byte(b, i) % 32), 1), '')
    from (select gen_random_bytes(8) as b) r, generate_series(0, 7) as i
$$;

create function dp_create_invite(p_circle_id uuid)
returns table (invite_id uuid, invite_code text, invite_expires_at timestamptz)
language plpgsql security definer as $$
begin
    if not dp_is_member(p_circle_id, dp_me()) then raise exception 'You are not in that group.'; end if;
    return query insert into dp_invites (circle_id, code, created_by)
        values (p_circle_id, dp_new_code(), auth.uid())
        returning id, code, expires_at;
end $$;

create function dp_invite_preview(p_code text)
returns table (circle_id uuid, circle_name text, inviter_name text, member_count int, invite_status text,
               is_expired boolean, already_member boolean)
language plpgsql security definer as $$
begin
    perform dp_me();
    return query
        select c.id, c.name, coalesce(p.display_name, ''),
               (select count(*)::int from dp_members m where m.circle_id = c.id),
               i.status, i.expires_at < now(), dp_is_member(c.id, auth.uid())
        from dp_invites i join dp_circles c on c.id = i.circle_id
        left join dp_profiles p on p.id = i.created_by
        where i.code = upper(p_code);
end $$;

create function dp_accept_invite(p_code text) returns text language plpgsql security definer as $$
declare
    inv dp_invites;
begin
    select * into inv from dp_invites where code = upper(p_code) for update;
    if inv.id is null then raise exception 'We couldn''t find that invite. Check the code and try again.'; end if;
    if dp_is_member(inv.circle_id, dp_me()) then return inv.circle_id::text; end if;
    if inv.status = 'revoked' then raise exception 'This invite was cancelled. Ask for a new one.'; end if;
    if inv.status <> 'pending' then raise exception 'This invite has already been used. Ask for a new one.'; end if;
    if inv.expires_at < now() then raise exception 'This invite has expired. Ask for a new one.'; end if;
    insert into dp_members (circle_id, user_id) values (inv.circle_id, auth.uid());
    update dp_invites set status = 'accepted' where id = inv.id;
    return inv.circle_id::text;
end $$;

create function dp_invite_contact(p_circle_id uuid, p_phone text, p_user_id uuid)
returns table (invite_id uuid, invite_code text, invite_expires_at timestamptz, invitee_name text)
language plpgsql security definer as $$
declare
    inv dp_invites;
begin
    if not dp_is_member(p_circle_id, dp_me()) then raise exception 'You are not in that group.'; end if;
    if p_user_id is not null and dp_is_member(p_circle_id, p_user_id) then
        raise exception 'They are already in this group.';
    end if;
    -- The same person invited again gets the open invite back.
    select * into inv from dp_invites i
    where i.circle_id = p_circle_id and i.status = 'pending' and i.expires_at > now()
      and i.invited_phone = p_phone and i.invited_user_id is not distinct from p_user_id;
    if inv.id is null then
        insert into dp_invites (circle_id, code, created_by, invited_phone, invited_user_id)
        values (p_circle_id, dp_new_code(), auth.uid(), p_phone, p_user_id)
        returning * into inv;
    end if;
    return query select inv.id, inv.code, inv.expires_at,
        coalesce((select display_name from dp_profiles where id = p_user_id), '');
end $$;

create function dp_find_by_phone(p_phone text, p_circle_id uuid)
returns table (user_id uuid, display_name text, email_hint text, already_member boolean, invite_pending boolean)
language plpgsql security definer as $$
begin
    perform dp_me();
    return query
        select p.id, p.display_name,
               left(p.email, 1) || '***' || substring(p.email from position('@' in p.email)),
               dp_is_member(p_circle_id, p.id),
               exists (select 1 from dp_invites i where i.circle_id = p_circle_id and i.invited_user_id = p.id
                       and i.status = 'pending' and i.expires_at > now())
        from dp_profiles p
        where p.phone = p_phone and p.phone <> '' and p.id <> auth.uid();
end $$;

create function dp_respond_invite(p_invite_id uuid, p_accept boolean) returns text
language plpgsql security definer as $$
declare
    inv dp_invites;
begin
    select * into inv from dp_invites where id = p_invite_id and invited_user_id = dp_me() for update;
    if inv.id is null or inv.status <> 'pending' then raise exception 'That invitation is no longer open.'; end if;
    if p_accept then
        if inv.expires_at < now() then raise exception 'This invite has expired. Ask for a new one.'; end if;
        insert into dp_members (circle_id, user_id) values (inv.circle_id, auth.uid()) on conflict do nothing;
    end if;
    update dp_invites set status = case when p_accept then 'accepted' else 'declined' end where id = inv.id;
    return inv.circle_id::text;
end $$;

create function dp_revoke_invite(p_invite_id uuid) returns text language plpgsql security definer as $$
begin
    update dp_invites i set status = 'revoked'
    where i.id = p_invite_id and i.status = 'pending'
      and (i.created_by = dp_me() or exists (select 1 from dp_circles c where c.id = i.circle_id and c.owner_id = auth.uid()));
    if not found then raise exception 'That invite is no longer open.'; end if;
    return p_invite_id::text;
end $$;

create function dp_rename_circle(p_circle_id uuid, p_name text) returns text language plpgsql security definer as $$
begin
    if not dp_is_member(p_circle_id, dp_me()) then raise exception 'You are not in that group.'; end if;
    if coalesce(trim(p_name), '') = '' then raise exception 'Give the group a name.'; end if;
    update dp_circles set name = trim(p_name) where id = p_circle_id;
    return p_name;
end $$;

create function dp_remove_member(p_circle_id uuid, p_user_id uuid) returns text language plpgsql security definer as $$
begin
    if not exists (select 1 from dp_circles where id = p_circle_id and owner_id = dp_me()) then
        raise exception 'Only the group''s owner can remove people.';
    end if;
    if p_user_id = auth.uid() then raise exception 'Leave the group instead.'; end if;
    delete from dp_members where circle_id = p_circle_id and user_id = p_user_id;
    return p_user_id::text;
end $$;

create function dp_leave_circle(p_circle_id uuid) returns text language plpgsql security definer as $$
declare
    heir uuid;
begin
    delete from dp_members where circle_id = p_circle_id and user_id = dp_me();
    if not found then raise exception 'You are not in that group.'; end if;
    -- An owner who leaves hands the group to its longest member; an empty group goes away.
    if exists (select 1 from dp_circles where id = p_circle_id and owner_id = auth.uid()) then
        select user_id into heir from dp_members where circle_id = p_circle_id order by joined_at limit 1;
        if heir is null then
            delete from dp_circles where id = p_circle_id;
        else
            update dp_circles set owner_id = heir where id = p_circle_id;
            update dp_members set role = 'owner' where circle_id = p_circle_id and user_id = heir;
        end if;
    end if;
    return p_circle_id::text;
end $$;

create function dp_set_phone(p_phone text) returns text language plpgsql security definer as $$
begin
    update dp_profiles set phone = coalesce(p_phone, '') where id = dp_me();
    return p_phone;
end $$;

create function dp_delete_account() returns text language plpgsql security definer as $$
declare
    me uuid := dp_me();
begin
    -- Groups the caller owns go to their longest other member first.
    update dp_circles c set owner_id = m.user_id
    from (select distinct on (circle_id) circle_id, user_id from dp_members
          where user_id <> me order by circle_id, joined_at) m
    where c.id = m.circle_id and c.owner_id = me;
    update dp_members m set role = 'owner' from dp_circles c
    where c.id = m.circle_id and c.owner_id = m.user_id and m.role <> 'owner';
    delete from auth.users where id = me;
    return me::text;
end $$;

-- ── Sync ──────────────────────────────────────────────────────────────────────────────────────

-- Every account has a group of its own to invite people into.
create function dp_bootstrap() returns text language plpgsql security definer as $$
declare
    me uuid := dp_me();
    circle uuid;
begin
    if not exists (select 1 from dp_members where user_id = me) then
        insert into dp_circles (name, owner_id)
        values (coalesce(nullif(split_part((select display_name from dp_profiles where id = me), ' ', 1), ''), 'My')
                || '''s family', me)
        returning id into circle;
        insert into dp_members (circle_id, user_id, role) values (circle, me, 'owner');
    end if;
    return me::text;
end $$;

create function dp_register_push(p_token text) returns text language plpgsql security definer as $$
begin
    insert into dp_push_tokens (user_id, token) values (dp_me(), p_token) on conflict do nothing;
    return p_token;
end $$;

create function dp_my_circles()
returns table (id uuid, name text, owner_id uuid, members jsonb)
language plpgsql security definer as $$
begin
    perform dp_me();
    return query
        select c.id, c.name, c.owner_id,
               (select jsonb_agg(jsonb_build_object(
                    'user_id', m.user_id, 'display_name', coalesce(p.display_name, ''),
                    'email', coalesce(p.email, ''), 'role', m.role, 'joined_at', m.joined_at,
                    'phone', coalesce(p.phone, '')) order by m.joined_at)
                from dp_members m left join dp_profiles p on p.id = m.user_id where m.circle_id = c.id)
        from dp_circles c
        where dp_is_member(c.id, auth.uid())
        order by c.created_at;
end $$;

-- Open invites the caller made.
create function dp_my_invites()
returns table (id uuid, circle_id uuid, code text, expires_at timestamptz, created_by uuid,
               invited_phone text, invited_user_id uuid, invited_name text)
language plpgsql security definer as $$
begin
    return query
        select i.id, i.circle_id, i.code, i.expires_at, i.created_by, i.invited_phone, i.invited_user_id,
               coalesce(p.display_name, '')
        from dp_invites i left join dp_profiles p on p.id = i.invited_user_id
        where i.created_by = dp_me() and i.status = 'pending' and i.expires_at > now()
        order by i.created_at desc;
end $$;

-- Open invitations addressed to the caller.
create function dp_my_invitations()
returns table (id uuid, circle_id uuid, circle_name text, inviter_name text, member_count int, expires_at timestamptz)
language plpgsql security definer as $$
begin
    return query
        select i.id, c.id, c.name, coalesce(p.display_name, ''),
               (select count(*)::int from dp_members m where m.circle_id = c.id), i.expires_at
        from dp_invites i join dp_circles c on c.id = i.circle_id
        left join dp_profiles p on p.id = i.created_by
        where i.invited_user_id = dp_me() and i.status = 'pending' and i.expires_at > now()
          and not dp_is_member(c.id, auth.uid())
        order by i.created_at desc;
end $$;

-- Stores each task unless the server already has a newer change of it; tasks may only be written
-- for people who share a group with the caller. Gives back the uid and updated_at of each stored.
create function dp_push_tasks(p_tasks jsonb)
returns table (uid uuid, updated_at bigint)
language plpgsql security definer as $$
#variable_conflict use_column
declare
    t jsonb;
    me uuid := dp_me();
begin
    for t in select * from jsonb_array_elements(p_tasks) loop
        if (t ->> 'ownerId')::uuid not in (select dp_teammates()) then continue; end if;
        insert into dp_tasks as d (uid, owner_id, data, updated_at, deleted, edited_by)
        values ((t ->> 'uid')::uuid, (t ->> 'ownerId')::uuid, t, (t ->> 'updatedAtMillis')::bigint,
                coalesce((t ->> 'isDeleted')::boolean, false), me)
        on conflict on constraint dp_tasks_pkey do update
            set owner_id = excluded.owner_id, data = excluded.data, updated_at = excluded.updated_at,
                deleted = excluded.deleted, edited_by = me, seq = nextval('dp_tasks_seq_seq')
            where d.updated_at < excluded.updated_at;
        if found then
            uid := (t ->> 'uid')::uuid;
            updated_at := (t ->> 'updatedAtMillis')::bigint;
            return next;
        end if;
    end loop;
end $$;

-- Changes after p_since to the tasks of everyone who shares a group with the caller.
create function dp_pull_tasks(p_since bigint)
returns table (data jsonb, seq bigint, edited_by uuid)
language plpgsql security definer as $$
begin
    perform dp_me();
    return query
        select d.data, d.seq, d.edited_by from dp_tasks d
        where d.seq > p_since and d.owner_id in (select dp_teammates())
        order by d.seq;
end $$;

revoke all on all functions in schema public from public;
grant execute on all functions in schema public to authenticated;
