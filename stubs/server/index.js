// Stand-in backend of the dictionary app, on 127.0.0.1 only: parse-server (PostgreSQL storage,
// files on local disk, cloud code in cloud/main.js) under /parse, and the translate service under
// /translate?text=..., which translates word by word with the bundled dictionary's data.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

// English word -> its first Gujarati meaning. Stored meanings are XOR-8 encoded, as the app reads them.
const dictionaryFile = path.join(__dirname, '..', '..', 'src', 'main', 'data', 'dictionary.realm');
const meanings = new Map();
for (const row of JSON.parse(fs.readFileSync(dictionaryFile, 'utf8')).tables.Word) {
  const meaning = Array.from(row.meaning, (c) => String.fromCharCode(c.charCodeAt(0) ^ 8)).join('');
  meanings.set(row.word.toLowerCase(), meaning.split(',')[0].trim());
}

function translate(req, res, next) {
  const url = new URL(req.url, serverURL);
  if (url.pathname !== '/translate') return next();
  const text = url.searchParams.get('text') || '';
  const result = text.split(/(\s+)/).map((part) => meanings.get(part.toLowerCase()) || part).join('');
  res.setHeader('Content-Type', 'application/json; charset=utf-8');
  res.end(JSON.stringify({ result }));
}

ParseServer.startApp({
  appId: process.env.APP_ID || 'dalneVanDictionary',
  masterKey: process.env.MASTER_KEY || 'dalneVanMasterKey',
  clientKey: process.env.CLIENT_KEY || 'dalneVanClientKey',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'files' }),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL,
  publicServerURL: serverURL,
  mountPath: '/parse',
  port,
  host: '127.0.0.1',
  middleware: translate,
  logLevel: process.env.LOG_LEVEL || 'warn',
}).then(() => console.log(`parse-server listening on ${serverURL}`))
  .catch((e) => { console.error('startup failed', e); process.exit(1); });
