// Stand-in for the app's Supabase project (not Supabase itself): the auth REST API (/auth/v1/...)
// and the PostgREST routes the app calls (/rest/v1/rpc/<function>, PATCH /rest/v1/<table>), over
// a local PostgreSQL that holds the app's own schema (supabase/schema.sql) and this stand-in's
// auth schema (auth.sql). Each REST call runs as the calling user: auth.uid() and the
// "authenticated" role, as Supabase does.
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Pool, types } = require('pg');

types.setTypeParser(20, Number); // bigint columns as JSON numbers

const PORT = Number(process.env.SUPABASE_PORT || 54321);
const ANON_KEY = process.env.SUPABASE_ANON_KEY || 'dayplanner-anon-key';
const TOKEN_TTL = Number(process.env.SUPABASE_TOKEN_TTL || 3600); // seconds
const pool = new Pool({ connectionString: process.env.DATABASE_URL });
const IDENT = /^[a-z_][a-z0-9_]*$/;

class HttpError extends Error {
    constructor(status, body) { super(body.msg || body.message || body.error_description); this.status = status; this.body = body; }
}

function send(res, status, body) {
    const text = body === undefined ? '' : JSON.stringify(body);
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(text);
}

async function newSession(db, user) {
    const access = crypto.randomBytes(32).toString('base64url');
    const refresh = crypto.randomBytes(32).toString('base64url');
    await db.query(
        `insert into auth.sessions (refresh_token, access_token, user_id, expires_at)
         values ($1, $2, $3, now() + make_interval(secs => $4))`, [refresh, access, user.id, TOKEN_TTL]);
    return {
        access_token: access, token_type: 'bearer', expires_in: TOKEN_TTL, refresh_token: refresh,
        user: { id: user.id, email: user.email, user_metadata: user.raw_user_meta_data },
    };
}

async function auth(path, query, body, bearer) {
    const db = pool;
    if (path === 'signup') {
        const email = String(body.email || '').trim().toLowerCase();
        if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) throw new HttpError(422, { msg: 'Unable to validate email address: invalid format' });
        if (String(body.password || '').length < 6) throw new HttpError(422, { msg: 'Password should be at least 6 characters.' });
        try {
            const { rows } = await db.query(
                `insert into auth.users (email, encrypted_password, raw_user_meta_data)
                 values ($1, crypt($2, gen_salt('bf')), $3) returning id, email, raw_user_meta_data`,
                [email, body.password, JSON.stringify(body.data || {})]);
            return newSession(db, rows[0]);
        } catch (e) {
            if (e.code === '23505') throw new HttpError(422, { msg: 'User already registered' });
            throw e;
        }
    }
    if (path === 'token' && query.get('grant_type') === 'password') {
        const { rows } = await db.query(
            `select id, email, raw_user_meta_data from auth.users
             where email = lower(trim($1)) and encrypted_password = crypt($2, encrypted_password)`,
            [String(body.email || ''), String(body.password || '')]);
        if (!rows.length) throw new HttpError(400, { error: 'invalid_grant', error_description: 'Invalid login credentials' });
        return newSession(db, rows[0]);
    }
    if (path === 'token' && query.get('grant_type') === 'refresh_token') {
        const { rows } = await db.query(
            `update auth.sessions s set revoked = true from auth.users u
             where s.refresh_token = $1 and not s.revoked and u.id = s.user_id
             returning u.id, u.email, u.raw_user_meta_data`, [String(body.refresh_token || '')]);
        if (!rows.length) throw new HttpError(400, { error: 'invalid_grant', error_description: 'Invalid Refresh Token: Refresh Token Not Found' });
        return newSession(db, rows[0]);
    }
    if (path === 'logout') {
        await db.query(
            `update auth.sessions set revoked = true
             where user_id = (select user_id from auth.sessions where access_token = $1)`, [bearer]);
        return undefined;
    }
    if (path === 'recover') return {};
    throw new HttpError(404, { msg: 'Not found' });
}

/** The user the bearer token belongs to; null for the anon key. */
async function caller(bearer) {
    if (!bearer || bearer === ANON_KEY) return null;
    const { rows } = await pool.query(
        'select user_id from auth.sessions where access_token = $1 and not revoked and expires_at > now()', [bearer]);
    if (!rows.length) throw new HttpError(401, { code: 'PGRST301', message: 'JWT expired' });
    return rows[0].user_id;
}

/** Runs [work] in a transaction as the calling user. */
async function asUser(uid, work) {
    const db = await pool.connect();
    try {
        await db.query('begin');
        await db.query("select set_config('request.jwt.claim.sub', $1, true)", [uid || '']);
        await db.query('set local role authenticated');
        const result = await work(db);
        await db.query('commit');
        return result;
    } catch (e) {
        await db.query('rollback').catch(() => {});
        if (e instanceof HttpError) throw e;
        if (e.code === '42883') throw new HttpError(404, { code: 'PGRST202', message: e.message });
        throw new HttpError(400, { code: e.code, message: e.message });
    } finally {
        db.release();
    }
}

function param(value) {
    if (value === null || value === undefined) return null;
    if (typeof value === 'object') return JSON.stringify(value);
    return String(value);
}

async function rpc(fn, body, uid) {
    const names = Object.keys(body);
    if (!fn.startsWith('dp_') || !IDENT.test(fn) || !names.every((n) => IDENT.test(n))) {
        throw new HttpError(404, { code: 'PGRST202', message: `Could not find the function public.${fn}` });
    }
    const args = names.map((n, i) => `${n} => $${i + 1}`).join(', ');
    return asUser(uid, async (db) => {
        const { rows, fields } = await db.query(`select * from public.${fn}(${args})`, names.map((n) => param(body[n])));
        // A scalar function gives its value, a table function its rows, as PostgREST does.
        if (fields.length === 1 && fields[0].name === fn) return rows.length ? rows[0][fn] : null;
        return rows;
    });
}

async function update(table, query, body, uid) {
    const sets = Object.keys(body);
    const filters = [...query.entries()];
    if (!IDENT.test(table) || !sets.length || !sets.every((k) => IDENT.test(k)) ||
        !filters.every(([k, v]) => IDENT.test(k) && v.startsWith('eq.'))) {
        throw new HttpError(400, { message: 'Unsupported update' });
    }
    const values = [...sets.map((k) => param(body[k])), ...filters.map(([, v]) => v.slice(3))];
    const sql = `update public.${table} set ${sets.map((k, i) => `${k} = $${i + 1}`).join(', ')}
                 where ${filters.map(([k], i) => `${k} = $${sets.length + i + 1}`).join(' and ')}`;
    await asUser(uid, (db) => db.query(sql, values));
}

const server = http.createServer((req, res) => {
    let raw = '';
    req.on('data', (chunk) => { raw += chunk; });
    req.on('end', async () => {
        try {
            if (req.headers.apikey !== ANON_KEY) throw new HttpError(401, { message: 'Invalid API key' });
            const url = new URL(req.url, 'http://localhost');
            const method = String(req.headers['x-http-method-override'] || req.method).toUpperCase();
            const body = raw ? JSON.parse(raw) : {};
            const bearer = String(req.headers.authorization || '').replace(/^Bearer /, '');
            let m;
            if (method === 'POST' && (m = url.pathname.match(/^\/auth\/v1\/([a-z]+)$/))) {
                const out = await auth(m[1], url.searchParams, body, bearer);
                return out === undefined ? send(res, 204) : send(res, 200, out);
            }
            if (method === 'POST' && (m = url.pathname.match(/^\/rest\/v1\/rpc\/([^/]+)$/))) {
                return send(res, 200, await rpc(m[1], body, await caller(bearer)));
            }
            if (method === 'PATCH' && (m = url.pathname.match(/^\/rest\/v1\/([^/]+)$/))) {
                await update(m[1], url.searchParams, body, await caller(bearer));
                return send(res, 204);
            }
            throw new HttpError(404, { message: 'Not found' });
        } catch (e) {
            if (e instanceof HttpError) return send(res, e.status, e.body);
            console.error(e);
            return send(res, 500, { message: 'Internal error' });
        }
    });
});

server.listen(PORT, '127.0.0.1', () => console.log(`Supabase stand-in on http://127.0.0.1:${PORT}`));
