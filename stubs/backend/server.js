// Stand-in for the Zenrelio back end, for local runs and tests of the keyboard app
// (Retrofit interface: src/main/java/com/zenrelio/keyboard/data/remote/Api.kt).
//
// What it computes:
//  - GET  /common/{doc}                 -> the current document (HTML from data/{doc}.html)
//  - POST /common/{doc}/accept?zenrelioUserId=X      -> records that X accepted the current version
//  - GET  /common/{doc}/is-accepted?zenrelioUserId=X -> true iff X accepted the *current* version
//  where {doc} is privacy-policy or user-agreement.
//  - GET  /store/catalog                -> theme, wallpaper and sticker packs of data/store-catalog.json
//  - GET  /store/themes?category=X      -> the theme items of the packs whose slug is X (all without X)
//  - GET  /store/stickers?category=X    -> { trendingGroups, items }: the sticker items, likewise
//  - GET  /store/preview/{name}.png     -> a 96x96 PNG of one coloured disc (the catalogue's preview images)
//  - GET  /store/archive/{id}/theme.zip -> the theme's archive, made on request: description.json (the item's
//                                          name and id), data/theme/resources.json, the xhdpi/ folder and its
//                                          xhdpi/*.png images
//  - GET  /promo/token?advertisingId=X -> { token }: the "1 GB" promotion token of X (the same X gets the same token)
//  - GET  /search/stickers?q=words      -> [OnlineItemResponse]: the sticker items whose tags or name hold a word
//    of q (name = the pack's title); /search/gifs?q=words likewise with gif = /store/gif/{id}.gif
//  - GET  /store/gif/{name}.gif         -> the same disc as a GIF (the sticker and GIF files)
//  - GET  /search/web?q=words           -> [SearchResult]: the pages of data/web-pages.json whose title or snippet
//    hold a word of q, most words first (displayLink = the link's host)
//  - GET  /restaurants/search?q=&lat=&lon= -> [RestaurantResponse]: the restaurants of data/restaurants.json within
//    25 km of lat,lon whose name or cuisines hold a word of q (all of them for an empty q), nearest first
//  Catalogue paths starting with / are answered as absolute URLs on this server.
// Every answer is the app's BaseResponse<T> envelope (models/response/BaseResponse.kt); errors carry
// ErrorResponse items {key, description, code}. Acceptances live in memory and are written through to
// $STATE_DIR/state.json (default /tmp/zenrelio-backend-stub), which is reloaded at start.
// Env: PORT (default 8089), STATE_DIR. Node built-ins only; listens on 127.0.0.1.

'use strict';
const http = require('http');
const fs = require('fs');
const zlib = require('zlib');
const crypto = require('crypto');
const { URL } = require('url');

const PORT = Number(process.env.PORT || 8089);
const STATE_DIR = process.env.STATE_DIR || '/tmp/zenrelio-backend-stub';
const STATE_FILE = `${STATE_DIR}/state.json`;

// Documents served by the stand-in. Bump `version` (and createDate) when a text changes:
// users who accepted an older version then read as not accepted.
const DOCUMENTS = {
  'privacy-policy': { id: 'privacy-policy', version: 1, createDate: '2024-03-01T00:00:00Z' },
  'user-agreement': { id: 'user-agreement', version: 1, createDate: '2024-03-01T00:00:00Z' },
};
for (const [name, doc] of Object.entries(DOCUMENTS)) {
  doc.details = fs.readFileSync(`${__dirname}/data/${name}.html`, 'utf8');
}

// ---- state: acceptances.get(docName).get(userId) = { version, acceptedAt } ----
const acceptances = new Map(Object.keys(DOCUMENTS).map((name) => [name, new Map()]));

function loadState() {
  if (!fs.existsSync(STATE_FILE)) return;
  const saved = JSON.parse(fs.readFileSync(STATE_FILE, 'utf8')); // a corrupt file stops the start
  for (const [name, users] of Object.entries(saved.acceptances || {})) {
    if (acceptances.has(name)) acceptances.set(name, new Map(Object.entries(users)));
  }
}

function saveState() {
  const out = { acceptances: {} };
  for (const [name, users] of acceptances) out.acceptances[name] = Object.fromEntries(users);
  fs.mkdirSync(STATE_DIR, { recursive: true });
  fs.writeFileSync(`${STATE_FILE}.tmp`, JSON.stringify(out, null, 2));
  fs.renameSync(`${STATE_FILE}.tmp`, STATE_FILE);
}

// ---- responses in the BaseResponse<T> shape ----
function ok(data) {
  return { status: 200, body: { status: 'OK', stackTrace: null, message: null, errorCode: null, errors: null, data } };
}
function fail(code, key, description) {
  return {
    status: code,
    body: { status: 'ERROR', stackTrace: null, message: description, errorCode: code,
            errors: [{ key, description, code }], data: null },
  };
}

function requireUserId(query) {
  const id = (query.get('zenrelioUserId') || '').trim();
  return id || null;
}
const missingUserId = () => fail(400, 'zenrelioUserId', 'Query parameter zenrelioUserId is required');

// ---- handlers, one set per document ----
function documentRoutes(name) {
  const doc = DOCUMENTS[name];
  const users = () => acceptances.get(name);
  return [
    { method: 'GET', path: `/common/${name}`, handler: () =>
        ok({ id: doc.id, version: doc.version, details: doc.details, createDate: doc.createDate }) },
    { method: 'GET', path: `/common/${name}/is-accepted`, handler: (query) => {
        const userId = requireUserId(query);
        if (!userId) return missingUserId();
        const record = users().get(userId);
        return ok(Boolean(record) && record.version === doc.version);
      } },
    { method: 'POST', path: `/common/${name}/accept`, handler: (query) => {
        const userId = requireUserId(query);
        if (!userId) return missingUserId();
        users().set(userId, { version: doc.version, acceptedAt: new Date().toISOString() });
        saveState();
        return ok(`${name} version ${doc.version} accepted`);
      } },
  ];
}

// ---- store catalogue (read-only) ----
const CATALOG = JSON.parse(fs.readFileSync(`${__dirname}/data/store-catalog.json`, 'utf8'), (key, value) =>
  (typeof value === 'string' && value.startsWith('/') ? `http://127.0.0.1:${PORT}${value}` : value));
// Stand-in pictures: one solid disc on a clear ground, its colour chosen by the file's name, so that items differ.
const COLOURS = [[0x1E, 0x88, 0xE5], [0xE5, 0x39, 0x35], [0x43, 0xA0, 0x47], [0xFB, 0x8C, 0x00], [0x8E, 0x24, 0xAA],
  [0x00, 0x89, 0x7B], [0xD8, 0x1B, 0x60], [0x6D, 0x4C, 0x41], [0x39, 0x49, 0xAB], [0xFF, 0xB3, 0x00]];
const SIZE = 96;
function colourOf(name) {
  let h = 0;
  for (const c of name) h = (h * 31 + c.charCodeAt(0)) >>> 0;
  return COLOURS[h % COLOURS.length];
}
function inDisc(x, y) { const r = SIZE * 0.45, d = SIZE / 2 - 0.5; return (x - d) ** 2 + (y - d) ** 2 <= r * r; }
function pngChunk(type, data) {
  const len = Buffer.alloc(4), crc = Buffer.alloc(4), body = Buffer.concat([Buffer.from(type), data]);
  len.writeUInt32BE(data.length); crc.writeUInt32BE(zlib.crc32(body));
  return Buffer.concat([len, body, crc]);
}
function discPng(name) {
  const [r, g, b] = colourOf(name), rows = Buffer.alloc(SIZE * (SIZE * 4 + 1));
  for (let y = 0; y < SIZE; y++) for (let x = 0; x < SIZE; x++) {
    if (inDisc(x, y)) rows.set([r, g, b, 255], y * (SIZE * 4 + 1) + 1 + x * 4);
  }
  const head = Buffer.alloc(13);
  head.writeUInt32BE(SIZE, 0); head.writeUInt32BE(SIZE, 4); head.set([8, 6, 0, 0, 0], 8);
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A]), pngChunk('IHDR', head),
    pngChunk('IDAT', zlib.deflateSync(rows)), pngChunk('IEND', Buffer.alloc(0))]);
}
// The same disc as a GIF (2 colours, colour 0 clear); its LZW data restarts the table every 2 pixels so that every
// code stays 3 bits wide.
function discGif(name) {
  const codes = [];
  for (let i = 0; i < SIZE * SIZE; i += 2) codes.push(4, +inDisc(i % SIZE, (i / SIZE) | 0), +inDisc((i + 1) % SIZE, (i / SIZE) | 0));
  codes.push(5);
  const bytes = [];
  let acc = 0, bits = 0;
  for (const c of codes) { acc |= c << bits; bits += 3; while (bits >= 8) { bytes.push(acc & 0xFF); acc >>= 8; bits -= 8; } }
  if (bits) bytes.push(acc);
  const blocks = [];
  for (let i = 0; i < bytes.length; i += 255) blocks.push(Math.min(255, bytes.length - i), ...bytes.slice(i, i + 255));
  const size = [SIZE & 0xFF, SIZE >> 8, SIZE & 0xFF, SIZE >> 8];
  return Buffer.from([...Buffer.from('GIF89a'), ...size, 0x80, 0, 0, 255, 255, 255, ...colourOf(name),
    0x21, 0xF9, 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, ...size, 0, 2, ...blocks, 0, 0x3B]);
}

function packItems(packs, query) {
  const category = query.get('category');
  return packs.filter((p) => !category || p.slug === category).flatMap((p) => p.items);
}

// A zip archive of stored (uncompressed) entries: [{ name, data }].
function zipOf(entries) {
  const locals = [], centrals = [];
  let offset = 0;
  for (const { name, data } of entries) {
    const nameBuf = Buffer.from(name), crc = zlib.crc32(data);
    const local = Buffer.alloc(30);
    local.writeUInt32LE(0x04034b50, 0); local.writeUInt16LE(20, 4); local.writeUInt16LE(0x21, 12);
    local.writeUInt32LE(crc, 14); local.writeUInt32LE(data.length, 18); local.writeUInt32LE(data.length, 22);
    local.writeUInt16LE(nameBuf.length, 26);
    const central = Buffer.alloc(46);
    central.writeUInt32LE(0x02014b50, 0); central.writeUInt16LE(20, 4); central.writeUInt16LE(20, 6);
    central.writeUInt16LE(0x21, 14); central.writeUInt32LE(crc, 16); central.writeUInt32LE(data.length, 20);
    central.writeUInt32LE(data.length, 24); central.writeUInt16LE(nameBuf.length, 28); central.writeUInt32LE(offset, 42);
    locals.push(local, nameBuf, data);
    centrals.push(central, nameBuf);
    offset += local.length + nameBuf.length + data.length;
  }
  const dir = Buffer.concat(centrals), end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0); end.writeUInt16LE(entries.length, 8); end.writeUInt16LE(entries.length, 10);
  end.writeUInt32LE(dir.length, 12); end.writeUInt32LE(offset, 16);
  return Buffer.concat([...locals, dir, end]);
}

const THEME_RESOURCES = fs.readFileSync(`${__dirname}/data/theme/resources.json`);
function themeArchive(id) {
  const item = CATALOG.themes.flatMap((p) => p.items).find((i) => i.id === id);
  if (!item) return null;
  const images = ['preview.png', ...new Set(THEME_RESOURCES.toString().match(/[\w-]+\.png/g))];
  return zipOf([
    { name: 'description.json', data: Buffer.from(JSON.stringify({ preview: 'preview.png', name: item.name, id })) },
    { name: 'resources.json', data: THEME_RESOURCES },
    { name: 'xhdpi/', data: Buffer.alloc(0) },
    ...images.map((png) => ({ name: `xhdpi/${png}`,
      data: png === 'preview.png' ? discPng(String(id)) : fs.readFileSync(`${__dirname}/data/theme/xhdpi/${png}`) })),
  ]);
}

function searchItems(query, gifs) {
  const words = (query.get('q') || '').toLowerCase().split(/\s+/).filter(Boolean);
  return CATALOG.stickers.flatMap((p) => p.items.filter((it) => words.some((w) =>
    it.tags.includes(w) || it.name.toLowerCase().includes(w))).map((it) => ({
    id: it.id, name: p.title, preview: it.imagePreview, low_quality_preview: it.lowResImagePreview,
    gif: gifs ? `http://127.0.0.1:${PORT}/store/gif/${it.id}.gif` : '' })));
}

const storeRoutes = [
  { method: 'GET', path: '/search/stickers', handler: (query) => ok(searchItems(query, false)) },
  { method: 'GET', path: '/search/gifs', handler: (query) => ok(searchItems(query, true)) },
  { method: 'GET', path: '/store/catalog', handler: () => ok(CATALOG) },
  { method: 'GET', path: '/store/themes', handler: (query) => ok(packItems(CATALOG.themes, query)) },
  { method: 'GET', path: '/store/stickers', handler: (query) =>
      ok({ trendingGroups: CATALOG.trendingGroups, items: packItems(CATALOG.stickers, query) }) },
];

// ---- promotion token: derived from the advertising id, so a repeated call gets the same token ----
const promoRoutes = [
  { method: 'GET', path: '/promo/token', handler: (query) => {
      const id = (query.get('advertisingId') || '').trim();
      if (!id) return fail(400, 'advertisingId', 'Query parameter advertisingId is required');
      return ok({ token: crypto.createHash('sha256').update(id).digest('hex').slice(0, 8).toUpperCase() });
    } },
];

// ---- translation: a small glossary (English to es/fr/de and back) applied word by word ----
const GLOSSARY = JSON.parse(fs.readFileSync(`${__dirname}/data/glossary.json`, 'utf8'));
function translate(text, source, target) {
  const words = new Map();
  for (const [lang, entries] of Object.entries(GLOSSARY)) {
    for (const [en, other] of Object.entries(entries)) {
      if (target === lang && (!source || source === 'en')) words.set(en, other);
      if (target === 'en' && (!source || source === lang)) words.set(other.toLowerCase(), en);
    }
  }
  return text.replace(/[\p{L}']+/gu, (w) => {
    const t = words.get(w.toLowerCase());
    if (!t) return w;
    return w[0] !== w[0].toLowerCase() ? t[0].toUpperCase() + t.slice(1) : t;
  });
}
const translateRoutes = [
  { method: 'GET', path: '/translate', handler: (query) => {
      if (!query.get('target')) return fail(400, 'target', 'Query parameter target is required');
      return ok(translate(query.get('q') || '', query.get('source') || '', query.get('target')));
    } },
];

// ---- web search: the pages whose title or snippet hold the query's words ----
const WEB_PAGES = JSON.parse(fs.readFileSync(`${__dirname}/data/web-pages.json`, 'utf8'));
function webSearch(q) {
  const words = q.toLowerCase().split(/[^\p{L}\p{N}]+/u).filter(Boolean);
  return WEB_PAGES.map((p) => ({ p, hits: words.filter((w) => `${p.title} ${p.snippet}`.toLowerCase()
    .split(/[^\p{L}\p{N}]+/u).includes(w)).length }))
    .filter((r) => r.hits > 0).sort((a, b) => b.hits - a.hits)
    .map(({ p }) => ({ title: p.title, link: p.link, displayLink: new URL(p.link).host, snippet: p.snippet }));
}

// ---- restaurants near a location whose name or cuisines hold the query's words ----
const RESTAURANTS = JSON.parse(fs.readFileSync(`${__dirname}/data/restaurants.json`, 'utf8'));
function kmBetween(lat1, lon1, lat2, lon2) {
  const rad = Math.PI / 180, dLat = (lat2 - lat1) * rad, dLon = (lon2 - lon1) * rad;
  const a = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLon / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(a));
}
function restaurantSearch(q, lat, lon) {
  const words = q.toLowerCase().split(/\s+/).filter(Boolean);
  return RESTAURANTS.map((r) => ({ r, km: kmBetween(lat, lon, Number(r.latitude), Number(r.longitude)) }))
    .filter(({ r, km }) => km <= 25 && (words.length === 0
      || words.some((w) => `${r.name} ${r.cuisines}`.toLowerCase().includes(w))))
    .sort((a, b) => a.km - b.km)
    .map(({ r }) => ({ restaurant: { url: `https://www.zomato.com/${r.slug}`, name: r.name,
      location: { address: r.address, latitude: r.latitude, longitude: r.longitude },
      thumb: `http://127.0.0.1:${PORT}/store/preview/${r.slug}.png` } }));
}
const searchRoutes = [
  { method: 'GET', path: '/search/web', handler: (query) => ok(webSearch(query.get('q') || '')) },
  { method: 'GET', path: '/restaurants/search', handler: (query) => {
      const lat = Number(query.get('lat')), lon = Number(query.get('lon'));
      if (!query.get('lat') || !query.get('lon') || Number.isNaN(lat) || Number.isNaN(lon)) {
        return fail(400, 'lat', 'Query parameters lat and lon are required');
      }
      return ok(restaurantSearch(query.get('q') || '', lat, lon));
    } },
];

// Route table: add new endpoints here as { method, path, handler(query, req) -> ok(...)|fail(...) }.
const ROUTES = [
  ...documentRoutes('privacy-policy'),
  ...documentRoutes('user-agreement'),
  ...storeRoutes,
  ...promoRoutes,
  ...translateRoutes,
  ...searchRoutes,
];

function route(req) {
  const url = new URL(`http://127.0.0.1${req.url}`);
  if (req.method === 'GET' && /^\/store\/preview\/[\w-]+\.png$/.test(url.pathname)) {
    return { status: 200, raw: discPng(url.pathname), headers: { 'Content-Type': 'image/png' } };
  }
  const archive = req.method === 'GET' && url.pathname.match(/^\/store\/archive\/(\d+)\/theme\.zip$/);
  const zip = archive && themeArchive(Number(archive[1]));
  if (zip) return { status: 200, raw: zip, headers: { 'Content-Type': 'application/zip' } };
  if (req.method === 'GET' && /^\/store\/gif\/[\w-]+\.gif$/.test(url.pathname)) {
    return { status: 200, raw: discGif(url.pathname), headers: { 'Content-Type': 'image/gif' } };
  }
  const onPath = ROUTES.filter((r) => r.path === url.pathname);
  if (onPath.length === 0) return fail(404, 'path', `No endpoint ${url.pathname}`);
  const match = onPath.find((r) => r.method === req.method);
  if (!match) {
    const res = fail(405, 'method', `${req.method} not allowed on ${url.pathname}`);
    res.headers = { Allow: onPath.map((r) => r.method).join(', ') };
    return res;
  }
  return match.handler(url.searchParams, req);
}

const server = http.createServer((req, res) => {
  req.resume(); // no endpoint reads a body
  let out;
  try {
    out = route(req);
  } catch (err) {
    console.error(err);
    out = fail(500, 'server', 'Internal error in the stand-in back end');
  }
  const body = out.raw || JSON.stringify(out.body);
  res.writeHead(out.status, { 'Content-Type': 'application/json; charset=utf-8',
                              'Content-Length': Buffer.byteLength(body), ...out.headers });
  res.end(body);
  console.log(`${new Date().toISOString()} ${req.method} ${req.url} -> ${out.status}`);
});

loadState();
server.listen(PORT, '127.0.0.1', () => {
  console.log(`Zenrelio back-end stand-in on http://127.0.0.1:${PORT}/ (state: ${STATE_FILE})`);
});
