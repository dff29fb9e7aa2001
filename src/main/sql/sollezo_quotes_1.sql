-- Makes the quote database that the app ships as the asset sollezo_quotes_1:
--   rm -f src/main/assets/sollezo_quotes_1
--   sqlite3 src/main/assets/sollezo_quotes_1 < src/main/sql/sollezo_quotes_1.sql
-- The app picks quotes by number with "rownbr MATCH": the quote of the day is any number
-- 0-204499, and a random page asks for numbers below 199900. So every such number names a
-- quote: the i-th of N quotes holds, in rownbr, every number that is i modulo N.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE VIRTUAL TABLE quotes USING fts3(author, profession, nationality, quote, rownbr);
CREATE VIRTUAL TABLE authors USING fts3(author, profession, nationality);

CREATE TEMP TABLE q (author, profession, nationality, quote);
INSERT INTO q VALUES
 ('Voltaire', 'Writer', 'French', 'We must cultivate our garden.'),
 ('Voltaire', 'Writer', 'French', 'The best is the enemy of the good.'),
 ('Voltaire', 'Writer', 'French', 'Common sense is not so common.'),
 ('Voltaire', 'Writer', 'French', 'If God did not exist, it would be necessary to invent him.'),
 ('Voltaire', 'Writer', 'French', 'Doubt is not a pleasant condition, but certainty is absurd.'),
 ('Mark Twain', 'Writer', 'American', 'Truth is stranger than fiction, but it is because Fiction is obliged to stick to possibilities; Truth isn''t.'),
 ('Mark Twain', 'Writer', 'American', 'Courage is resistance to fear, mastery of fear, not absence of fear.'),
 ('Mark Twain', 'Writer', 'American', 'Let us endeavor so to live that when we come to die even the undertaker will be sorry.'),
 ('Mark Twain', 'Writer', 'American', 'Man is the only animal that blushes. Or needs to.'),
 ('Oscar Wilde', 'Writer', 'Irish', 'I can resist everything except temptation.'),
 ('Oscar Wilde', 'Writer', 'Irish', 'We are all in the gutter, but some of us are looking at the stars.'),
 ('Oscar Wilde', 'Writer', 'Irish', 'Experience is the name everyone gives to their mistakes.'),
 ('Benjamin Franklin', 'Statesman', 'American', 'Well done is better than well said.'),
 ('Benjamin Franklin', 'Statesman', 'American', 'Lost time is never found again.'),
 ('Benjamin Franklin', 'Statesman', 'American', 'Early to bed and early to rise, makes a man healthy, wealthy and wise.'),
 ('Confucius', 'Philosopher', 'Chinese', 'Real knowledge is to know the extent of one''s ignorance.'),
 ('Confucius', 'Philosopher', 'Chinese', 'Learning without thought is labor lost; thought without learning is perilous.'),
 ('Confucius', 'Philosopher', 'Chinese', 'The superior man is modest in his speech, but exceeds in his actions.'),
 ('Aristotle', 'Philosopher', 'Greek', 'Man is by nature a political animal.'),
 ('Aristotle', 'Philosopher', 'Greek', 'One swallow does not make a summer, neither does one fine day.'),
 ('William Shakespeare', 'Playwright', 'English', 'To be, or not to be: that is the question.'),
 ('William Shakespeare', 'Playwright', 'English', 'All the world''s a stage, and all the men and women merely players.'),
 ('William Shakespeare', 'Playwright', 'English', 'The fault, dear Brutus, is not in our stars, but in ourselves.'),
 ('William Shakespeare', 'Playwright', 'English', 'Brevity is the soul of wit.'),
 ('Albert Einstein', 'Physicist', 'German', 'Imagination is more important than knowledge.'),
 ('Albert Einstein', 'Physicist', 'German', 'Life is like riding a bicycle. To keep your balance you must keep moving.'),
 ('Jane Austen', 'Novelist', 'English', 'It is a truth universally acknowledged, that a single man in possession of a good fortune, must be in want of a wife.'),
 ('Jane Austen', 'Novelist', 'English', 'There is no charm equal to tenderness of heart.'),
 ('Abraham Lincoln', 'President', 'American', 'A house divided against itself cannot stand.'),
 ('Abraham Lincoln', 'President', 'American', 'With malice toward none, with charity for all.'),
 ('Seneca', 'Philosopher', 'Roman', 'While we are postponing, life speeds by.'),
 ('Seneca', 'Philosopher', 'Roman', 'We suffer more often in imagination than in reality.');

INSERT INTO quotes (author, profession, nationality, quote, rownbr)
  WITH RECURSIVE n(k) AS (SELECT 0 UNION ALL SELECT k + 1 FROM n WHERE k < 204499)
  SELECT author, profession, nationality, quote,
         (SELECT group_concat(k, ' ') FROM n WHERE k % (SELECT count(*) FROM q) = q.rowid - 1)
  FROM q ORDER BY q.rowid;
INSERT INTO quotes (quotes) VALUES ('optimize');

INSERT INTO authors (author, profession, nationality)
  SELECT DISTINCT author, profession, nationality FROM q ORDER BY author;

DROP TABLE q;
VACUUM;
